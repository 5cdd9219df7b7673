// Stand-in for the host framework: an editor's value cannot be saved as it is.
package javax.baja.workbench;

public class CannotSaveException extends Exception
{
  public CannotSaveException(String msg) { super(msg); }
}
