// Stand-in for the host framework: the base of the exporters, which write an object as a file of their type.
package javax.baja.file;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BExporter extends BComponent
{
  public abstract TypeInfo getFileType();
  public abstract String getFileExtension();
  public abstract void export(ExportOp op) throws Exception;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExporter.class);
}
