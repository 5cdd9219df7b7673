// Stand-in for the host framework: base of the components that the station offers as services.
package javax.baja.sys;

public abstract class BAbstractService extends BComponent implements BIService
{
  public static final Property enabled = newProperty(0, true, null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v); }
  public boolean isServiceEnabled() { return getEnabled(); }
}
