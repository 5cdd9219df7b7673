// Stand-in for the host framework: a wind direction.
package javax.baja.weather;

import javax.baja.sys.BFrozenEnum;

public final class BWindDirection extends BFrozenEnum
{
  public static final BWindDirection north = new BWindDirection(0);
  public static final BWindDirection east = new BWindDirection(1);
  public static final BWindDirection south = new BWindDirection(2);
  public static final BWindDirection west = new BWindDirection(3);

  private BWindDirection(int ordinal) { super(ordinal); }

  /** The direction nearest to the compass degrees (0 north, 90 east). */
  public static BWindDirection makeDegrees(int degrees)
  {
    BWindDirection[] d = { north, east, south, west };
    return d[Math.floorMod(Math.round(degrees / 90f), 4)];
  }
}
