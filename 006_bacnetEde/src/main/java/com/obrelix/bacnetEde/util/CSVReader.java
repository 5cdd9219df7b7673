package com.obrelix.bacnetEde.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BIFile;

/**
 * Reads a delimited text file line by line. Each line is split on the delimiter into its cells;
 * empty cells are kept as "". A cell in double quotes may hold the delimiter, and "" in it stands
 * for one quote.
 */
public class CSVReader
{
  /** Opens the file; UncheckedIOException when it cannot be read. */
  public CSVReader(BIFile file, char delimiter)
  {
    try { this.in = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8)); }
    catch (IOException e) { throw new UncheckedIOException(e); }
    this.delimiter = delimiter;
  }

  /** The cells of the next line, or null at the end of the file. */
  public String[] readLine()
    throws IOException
  {
    String line = in.readLine();
    if (line == null) return null;
    List<String> cells = new ArrayList<>();
    StringBuilder cell = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++)
    {
      char c = line.charAt(i);
      if (quoted)
      {
        if (c != '"') cell.append(c);
        else if (i + 1 < line.length() && line.charAt(i + 1) == '"') { cell.append('"'); i++; }
        else quoted = false;
      }
      else if (c == '"' && cell.length() == 0) quoted = true;
      else if (c == delimiter) { cells.add(cell.toString()); cell.setLength(0); }
      else cell.append(c);
    }
    cells.add(cell.toString());
    return cells.toArray(new String[0]);
  }

  public void close()
    throws IOException
  {
    in.close();
  }

  private final BufferedReader in;
  private final char delimiter;
}
