// Stand-in for the host framework: the tuning of one proxy extension (when to write).
package javax.baja.driver.point;

import javax.baja.sys.BStruct;

public class BTuningPolicy extends BStruct
{
  public BTuningPolicy() { this(null); }
  BTuningPolicy(BProxyExt ext) { this.ext = ext; }

  /** Writes the point's desired value to the device again. */
  public void writeDesired() { if (ext != null) ext.pointWritten(); }

  private final BProxyExt ext;

  public static final javax.baja.sys.Property staleTime = newProperty(0, javax.baja.sys.BRelTime.make(0), null);
  public javax.baja.sys.BRelTime getStaleTime() { return (javax.baja.sys.BRelTime)get(staleTime); }
}
