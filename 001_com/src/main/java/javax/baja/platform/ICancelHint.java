/*
 * Declares a cancellation query and an unchecked, localizable exception that takes no arguments
 * and always passes the pair "platform" and "CanceledException" to its parent.
 */
package javax.baja.platform;

import javax.baja.sys.LocalizableRuntimeException;

public interface ICancelHint
{
  public boolean isCanceled();

  public static class CanceledException
    extends LocalizableRuntimeException 
  {
    public CanceledException()
    {
      super("platform", "CanceledException");
    }
    
    private static final long serialVersionUID = 3009120248648566161L; 
  }

}
