package com.tridium.videoDriver.videoStream.decoder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and parses the status line of an HTTP response (e.g. "HTTP/1.1 200 OK"),
 * leaving the stream after its CRLF.
 */
public class HttpStatusLineHelper
{
  public HttpStatusLineHelper(InputStream in) throws IOException
  {
    StringBuilder sb = new StringBuilder(30);
    int ch;
    while ((ch = in.read()) != 13)
    {
      if (ch == -1)
        throw new EOFException("EOF while reading the status line");
      if (ch != 10 || sb.length() > 0)
        sb.append((char)ch);
    }
    in.read();  // the LF after the CR
    String line = sb.toString();

    String[] parts = line.split(" ", 3);
    if (parts.length < 2 || !parts[0].startsWith("HTTP/"))
      throw new IOException("Invalid HTTP status line: " + line);
    try { statusCode = Integer.parseInt(parts[1]); }
    catch (NumberFormatException e) { throw new IOException("Invalid HTTP status code: " + line); }
  }

  public int getStatusCode() { return statusCode; }

  private final int statusCode;
}
