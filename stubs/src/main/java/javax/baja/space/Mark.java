// Stand-in for the host framework: a set of components marked for a move or copy.
package javax.baja.space;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class Mark
{
  public Mark(BComponent[] values, String[] names) { this.values = values; this.names = names; }

  /** Puts each component into the container under its name (made unique when taken). */
  public void moveTo(BComponent container, Context cx)
  {
    for (int i = 0; i < values.length; ++i)
    {
      if (values[i].getParent() instanceof BComponent) ((BComponent)values[i].getParent()).remove(values[i]);
      String n = names[i];
      container.add(container.getSlot(n) == null ? n : n + "?", values[i], cx);
    }
  }

  private final BComponent[] values;
  private final String[] names;

  public Mark(javax.baja.sys.BObject[] objects, String[] names) { this((BComponent[])null, names); this.objects = objects; }
  private javax.baja.sys.BObject[] objects;

  /** Copies each marked file into the target directory under its name. */
  public void copyTo(javax.baja.sys.BObject target, BComponent insert, Context cx) throws Exception
  {
    javax.baja.file.FilePath dir = ((javax.baja.file.BIFile)target).getFilePath();
    for (int i = 0; i < objects.length; ++i)
    {
      javax.baja.file.FilePath p = new javax.baja.file.FilePath(dir + "/" + names[i]);
      javax.baja.file.BIFile f = javax.baja.file.BFileSystem.INSTANCE.findFile(p);
      if (f == null) f = javax.baja.file.BFileSystem.INSTANCE.makeFile(p, cx);
      f.write(((javax.baja.file.BIFile)objects[i]).read());
    }
  }
}
