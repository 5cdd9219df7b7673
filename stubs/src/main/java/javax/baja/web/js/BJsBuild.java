// Stand-in for the host framework: a built JavaScript bundle of a module, with the builds it depends
// on. The builds are registered types; the host finds each by its type.
package javax.baja.web.js;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BJsBuild extends BSingleton
{
  protected BJsBuild(String id, BOrd[] files) { this(id, files, new Type[0]); }

  protected BJsBuild(String id, BOrd[] files, Type[] dependencies)
  {
    this.id = id;
    this.files = files.clone();
    this.dependencies = dependencies.clone();
  }

  public String getId() { return id; }
  public BOrd[] getFiles() { return files.clone(); }
  public Type[] getDependencies() { return dependencies.clone(); }

  /** The build registered as this type. */
  public static BJsBuild get(Type type) { return (BJsBuild)type.getInstance(); }

  /** Every registered build. */
  public static BJsBuild[] getBuilds()
  {
    List<BJsBuild> l = new ArrayList<>();
    for (TypeInfo t : Sys.getRegistry().getConcreteTypes(Sys.loadType(BJsBuild.class).getTypeInfo())) l.add(get(t.getType()));
    return l.toArray(new BJsBuild[0]);
  }

  private final String id;
  private final BOrd[] files;
  private final Type[] dependencies;
}
