package com.tridium.videoDriver.videoStream.decoder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * HttpMultipartMimeHelper is utility class that encapsulates some simple
 * HTTP client functionality needed to tunnel video.
 * <p>
 * It reads one part of a multipart mime stream from the server: the
 * boundary, the status line and the response headers.
 *
 */
public class HttpMultipartMimeHelper
{
  /**
   * The whole part header is read here. On return, the stream is positioned after the blank line
   * that ends the headers.
   */
  public HttpMultipartMimeHelper(InputStream in, String videoPushBoundary) throws IOException
  {
    readResponse(in, videoPushBoundary);
  }


  /**
   * Read the boundary string from the stream and check that it matches
   * the expected one.
   */
  protected void readVideoBoundary(InputStream in, String videoPushBoundary)
    throws IOException
  {
    // Read in the boundary.   We just need the number of characters that the boundary string
    // should have at the beginning.
    byte [] videoBoundaryBytes = new byte[videoPushBoundary.length()];

    // read the bytes into the boundary variable one at a time.
    for(int i = 0; i < videoBoundaryBytes.length; i++)
    {
      // Reads one byte at a time so nothing past the boundary is consumed.
      int nextByte = in.read();
      if (nextByte == -1)
        throw new EOFException("EOF while reading 'videoBoundaryReceived'");
      else
        videoBoundaryBytes[i] = (byte)nextByte;
    }

    // The expected boundary must be ASCII, because its character count is used as the byte count.
    String videoBoundaryReceived = new String(videoBoundaryBytes, "ASCII");
    
    if (!videoBoundaryReceived.equals(videoPushBoundary))
      throw new IOException("The received video boundary string does not match what was expected. " +
                            "Received=" + videoBoundaryReceived + " Expected=" + videoPushBoundary);
  }
  
  /**
   * Method to handle the inbound data from the HTTP server
   * <p>
   * If a boundary string is given, it is read first and checked against
   * the expected value. Then the status line and the response headers
   * are read character at a time from the InputStream, leaving the
   * InputStream positioned after the blank line which ends the headers.
   * @param in
   * @throws IOException 
   */
  protected void readResponse(InputStream in, String videoPushBoundary)
    throws IOException
  {   
    // A null or empty boundary means the stream starts directly at the status line.
    if (videoPushBoundary != null && videoPushBoundary.length() > 0)
      readVideoBoundary(in, videoPushBoundary);

    // build status line
    statusLine = new HttpStatusLineHelper(in);

    // read incoming response headers. The end of the headers
    // is signaled by a blank line.
    StringBuffer sbuf = new StringBuffer(30);
    int ch;
 
    while (true)
    {
      String name = null;
      String value = null;

      sbuf.setLength(0);

      // reached end-of-header marker if next octet is 0x0D
      ch = in.read();
      // 13 is CR. A CR at the start of a line ends the headers, and EOF also ends them without an
      // error.
      if (ch == -1 || ch == 13)
        break;

      // read in HTTP response header name up until : or EOS
      while (ch != -1 && ch != 58)
      {
        sbuf.append((char)ch);
        ch = in.read();
      }
      name = sbuf.toString();

      // End of name. Skip past any white space.
      while ((ch = in.read()) != -1 && ch == 32)
      {
        //
      }

      // Read in the value of the header up until CR, then
      // skip the following LF.
      sbuf.setLength(0);
      // ch already holds the first non-space character from the skip loop, so it starts the value.
      // If EOF arrives before a colon, the header gets an empty value.
      while (ch != -1 && ch != 13)
      {
        sbuf.append((char) ch);
        ch = in.read();
      }
      // Lines must end in CRLF. This read drops the LF after the CR.
      ch = in.read();
      // value is never null here, so every header is stored. A repeated name keeps only its last
      // value.
      value = sbuf.toString();

      // Store the header under its lower case name
      if (name != null && value != null)
        responseHeaderFields.put(name.toLowerCase(), value);
    }

    // skip the LF that ends the blank line
    ch = in.read();
  }

  /**
   * Returns an object which contains information from the
   * status line
   */
  public HttpStatusLineHelper getStatusLine()
  {
    return statusLine;
  }

  /**
   * Returns a hashtable that has a separate entry for each of
   * the response headers.
   */
  public Hashtable getResponseHeaderFields()
  {
    return responseHeaderFields;
  }

  /**
   * Variable containing the status line parsed from the response.
   */
  protected HttpStatusLineHelper statusLine;

  /**
   * The headers received in the response. Each response header
   * field is an entry in the hashtable with the name of the
   * field as the key. Note that the name of each response
   * header field is converted to lower case.
   */
  protected Hashtable responseHeaderFields = new Hashtable();
}
