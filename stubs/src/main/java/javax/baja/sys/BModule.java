// Stand-in for the host framework: a module, whose files resolve to class-path resources.
package javax.baja.sys;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public final class BModule extends BObject
{
  public static BModule make(String name) { return MODULES.computeIfAbsent(name, BModule::new); }

  private BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }

  /** The resource at this path of the module, or null when the module holds none. */
  public URL getResource(String path) { return BModule.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path); }

  public InputStream getResourceAsStream(String path) throws IOException
  {
    URL u = getResource(path);
    if (u == null) throw new IOException("module://" + name + "/" + path + " not found");
    return u.openStream();
  }

  public String toString() { return name; }

  /** The module's file (a directory or a file) at the path, or null when the module holds none. */
  public javax.baja.file.BIFile findFile(javax.baja.file.FilePath path)
  {
    URL u = getResource(path.getBody());
    return u == null ? null : javax.baja.file.BFileSystem.make(path, u);
  }

  public javax.baja.file.BIFile getChild(javax.baja.file.BIFile dir, String name)
  {
    return dir == null ? null : findFile(dir.getFilePath().merge(name));
  }

  private static final ConcurrentHashMap<String, BModule> MODULES = new ConcurrentHashMap<>();
  private final String name;

  /** A class of this module, loaded (and initialized) from the class path. */
  public Class<?> loadClass(String className) throws ClassNotFoundException
  {
    return Class.forName(className, true, BModule.class.getClassLoader());
  }

  /** The version of the module of the class (its jar's implementation version). */
  public static javax.baja.util.Version getClassVersion(Class<?> cls)
  {
    String v = cls.getPackage() == null ? null : cls.getPackage().getImplementationVersion();
    return new javax.baja.util.Version(v == null ? "1.0" : v);
  }

  /** The module's file at the path; a missing one is unresolved. */
  public javax.baja.file.BIFile resolveFile(javax.baja.file.FilePath path)
  {
    javax.baja.file.BIFile f = findFile(path);
    if (f == null) throw new javax.baja.naming.UnresolvedException("module://" + name + "/" + path.getBody());
    return f;
  }
  public javax.baja.util.Lexicon getLexicon() { return javax.baja.util.Lexicon.make(this); }
}
