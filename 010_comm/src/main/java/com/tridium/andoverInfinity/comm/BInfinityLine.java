/*
 * Carries the text and format string of one screen line, with the cursor's line and column before
 * and after the change. It is a struct so it can be fired as the event of the network's
 * terminalUpdated topic.
 */
package com.tridium.andoverInfinity.comm;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One changed line of the terminal screen, with the cursor move that came with it; the event of
 * the network's terminalUpdated topic.
 */
public class BInfinityLine
  extends BStruct
{
  public static final Property oldLine = newProperty(0, 0, null);
  public static final Property oldCol = newProperty(0, 0, null);
  public static final Property newLine = newProperty(0, 0, null);
  public static final Property newCol = newProperty(0, 0, null);
  public static final Property fullLine = newProperty(0, "", null);
  public static final Property formatLine = newProperty(0, "", null);

  public BInfinityLine() {}

  /**
   * Each argument goes into the property of the same name; the network's refresh passes the same
   * line as old and new, with column 0 for both.
   */
  public BInfinityLine(int oldLine, int oldCol, int newLine, int newCol, String fullLine, String formatLine)
  {
    setInt(BInfinityLine.oldLine, oldLine);
    setInt(BInfinityLine.oldCol, oldCol);
    setInt(BInfinityLine.newLine, newLine);
    setInt(BInfinityLine.newCol, newCol);
    setString(BInfinityLine.fullLine, fullLine);
    setString(BInfinityLine.formatLine, formatLine);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInfinityLine.class);
}
