// Stand-in for the oBIX toolkit: a server answered with an err object.
package obix.net;

import obix.Obj;

public class ErrException extends RuntimeException
{
  public ErrException(Obj err) { super(err.getDisplay() != null ? err.getDisplay() : String.valueOf(err.getHref())); this.err = err; }
  public final Obj err;
}
