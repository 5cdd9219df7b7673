/*
 * Unchecked exception for migration failures; each constructor passes any given message and cause
 * on to BajaRuntimeException.
 */
package javax.baja.migration;

import javax.baja.sys.BajaRuntimeException;

public class MigrationException extends BajaRuntimeException
{
  public MigrationException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  public MigrationException(String msg)
  {
    super(msg);
  }

  public MigrationException(Throwable cause)
  {
    super(cause);
  }
  
  /**
   * Leaves both message and cause unset.
   */
  public MigrationException()
  {
  }
  
  private static final long serialVersionUID = -7153652215418893010L;
}
