// Stand-in for the host framework: base of the numeric values.
package javax.baja.sys;

public abstract class BNumber extends BSimple implements BINumeric
{
  public abstract double getDouble();
  public float getFloat() { return (float)getDouble(); }
  public int getInt() { return (int)getDouble(); }
  public long getLong() { return (long)getDouble(); }
  public double getNumeric() { return getDouble(); }
}
