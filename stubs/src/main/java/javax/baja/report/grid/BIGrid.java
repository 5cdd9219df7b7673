// Stand-in for the host framework: something that resolves to a grid of values (rows by columns).
package javax.baja.report.grid;

import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public interface BIGrid extends BInterface
{
  GridModel resolve(BObject base, Context cx);
}
