package com.tridium.andoverInfinity.comm;

/**
 * A marked place on the screen, such as a corner of a box.
 */
public class MarkerPosition
{
  public int line;
  public int column;

  public MarkerPosition(int line, int column)
  {
    this.line = line;
    this.column = column;
  }
}
