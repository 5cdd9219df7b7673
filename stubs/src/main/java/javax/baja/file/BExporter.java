// Stand-in for the host framework: an agent that writes an object to a file of one type.
package javax.baja.file;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;

public abstract class BExporter extends BComponent
{
  public abstract TypeInfo getFileType();
  public abstract String getFileExtension();
  public abstract void export(ExportOp op) throws Exception;
}
