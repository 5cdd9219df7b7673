// Stand-in for the host framework: a point that takes commands at priority levels 1 to 16 (dynamic
// properties in1..in16 of a status value) over its fallback; the active level is the first set one
// (not null), or 17 for the fallback.
package javax.baja.control;

import javax.baja.sys.BEnum;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIWritablePoint extends BInterface
{
  BEnum getActiveLevel();

  Type TYPE = Sys.loadType(BIWritablePoint.class);
}
