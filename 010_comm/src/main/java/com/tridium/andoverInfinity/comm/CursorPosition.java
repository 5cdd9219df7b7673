/*
 * A mutable line and column pair with value equality; newCopy gives an independent pair when a
 * position must not change under its holder.
 */
package com.tridium.andoverInfinity.comm;

/**
 * A cursor position on the 24 x 80 screen (line and column from 0).
 */
public class CursorPosition
{
  public int line;
  public int col;

  public CursorPosition(int line, int col)
  {
    this.line = line;
    this.col = col;
  }

  public int getLine() { return line; }
  public int getCol() { return col; }
  public void setLine(int line) { this.line = line; }
  public void setCol(int col) { this.col = col; }

  public CursorPosition newCopy() { return new CursorPosition(line, col); }

  public boolean equals(Object o)
  {
    return o instanceof CursorPosition && ((CursorPosition)o).line == line && ((CursorPosition)o).col == col;
  }

  /**
   * line * 80 + col gives each position on an 80-column screen its own code, so (2,5) gives 165.
   */
  public int hashCode() { return line * 80 + col; }

  public String toString() { return "(" + line + "," + col + ")"; }
}
