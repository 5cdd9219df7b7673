// Stand-in for the host framework: the registry of modules, types, agents and lexicons, read at boot
// from the plain registry files (baja/<folder>/registry.txt) and lexicons (baja/<folder>/<module>.lexicon)
// that each folder ships in its resources.
package javax.baja.registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.TypeNotFoundException;

public final class Registry implements com.tridium.sys.registry.NRegistry
{
  public static Registry load()
  {
    Registry r = new Registry();
    try
    {
      Enumeration<URL> roots = Registry.class.getClassLoader().getResources("baja");
      while (roots.hasMoreElements()) r.scan(roots.nextElement());
    }
    catch (IOException e) { throw new IllegalStateException("Cannot read the registry", e); }
    r.readAnnotations();
    r.indexPackages();
    return r;
  }

  private void scan(URL root) throws IOException
  {
    if (root.getProtocol().equals("file"))
    {
      File[] folders = new File(root.getPath().replace("%20", " ")).listFiles();
      if (folders == null) return;
      java.util.Arrays.sort(folders);
      for (File folder : folders)
      {
        File[] files = folder.listFiles();
        if (files == null) continue;
        java.util.Arrays.sort(files);
        for (File f : files) try (InputStream in = new java.io.FileInputStream(f)) { read(f.getName(), in); }
      }
    }
    else if (root.getProtocol().equals("jar"))
    {
      JarFile jar = ((JarURLConnection)root.openConnection()).getJarFile();
      for (JarEntry e : Collections.list(jar.entries()))
        if (e.getName().startsWith("baja/") && !e.isDirectory())
          try (InputStream in = jar.getInputStream(e)) { read(e.getName().substring(e.getName().lastIndexOf('/') + 1), in); }
    }
  }

  private void read(String fileName, InputStream in) throws IOException
  {
    if (fileName.endsWith(".lexicon"))
    {
      Properties p = new Properties();
      p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      lexicons.computeIfAbsent(fileName.substring(0, fileName.length() - 8), k -> new Properties()).putAll(p);
      return;
    }
    if (!fileName.equals("registry.txt")) return;
    BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    String module = null;
    for (String line; (line = r.readLine()) != null; )
    {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] t = line.split("\\s+");
      switch (t[0])
      {
        case "module": module = t[1]; modules.add(module); break;
        case "type": addType(new TypeInfo(module, t[1], t[2])); break;
        case "agent": for (int i = 2; i < t.length; ++i) agents.add(new String[] { t[1], t[i] }); break;
        case "ext": fileExts.put(t[1], t[2]); break;
        default: throw new IOException("Bad registry line: " + line);
      }
    }
  }

  private void addType(TypeInfo t)
  {
    bySpec.put(t.toString(), t);
    byClass.put(t.getTypeClassName(), t);
  }

  private void readAnnotations()
  {
    for (TypeInfo t : new ArrayList<>(bySpec.values()))
    {
      Class<?> c = loadClass(t);
      NiagaraType nt = c == null ? null : c.getAnnotation(NiagaraType.class);
      if (nt == null) continue;
      for (AgentOn on : nt.agent())
        for (String target : on.types()) agents.add(new String[] { t.toString(), target });
      for (javax.baja.nre.annotations.FileExt x : nt.ext()) fileExts.put(x.name(), t.toString());
    }
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public TypeInfo getType(String spec)
  {
    TypeInfo t = bySpec.get(spec);
    if (t == null) throw new TypeNotFoundException(spec);
    return t;
  }

  public boolean hasType(String spec) { return bySpec.containsKey(spec); }

  public TypeInfo getTypeInfo(Class<?> cls) { return byClass.get(cls.getName()); }

  public String[] getModuleNames() { return modules.toArray(new String[0]); }

  public Class<?> loadClass(TypeInfo t)
  {
    try { return Class.forName(t.getTypeClassName(), false, Registry.class.getClassLoader()); }
    catch (ClassNotFoundException | LinkageError e) { return null; }
  }

  /** The registered types that are, or extend, the base type and can be made. */
  public TypeInfo[] getConcreteTypes(TypeInfo base)
  {
    List<TypeInfo> l = new ArrayList<>();
    Class<?> b = loadClass(base);
    for (TypeInfo t : bySpec.values())
    {
      Class<?> c = loadClass(t);
      if (c != null && b != null && b.isAssignableFrom(c) && !c.isInterface()
          && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) l.add(t);
    }
    return l.toArray(new TypeInfo[0]);
  }

  /** The agents registered on the type or on any type it is, nearest first. */
  public AgentList getAgents(TypeInfo target)
  {
    AgentList list = new AgentList();
    Class<?> tc = target == null ? null : loadClass(target);
    if (tc == null) return list;
    List<Class<?>> order = new ArrayList<>();
    for (Class<?> c = tc; c != null; c = c.getSuperclass()) { order.add(c); addInterfaces(c, order); }
    for (Class<?> c : order)
      for (String[] a : agents)
      {
        TypeInfo on = bySpec.get(a[1]), agent = bySpec.get(a[0]);
        if (on != null && agent != null && c.getName().equals(on.getTypeClassName()) && !list.contains(agent.toString()))
          list.add(new AgentInfo(agent, on));
      }
    return list;
  }

  private static void addInterfaces(Class<?> c, List<Class<?>> order)
  {
    for (Class<?> i : c.getInterfaces()) if (!order.contains(i)) { order.add(i); addInterfaces(i, order); }
  }

  public boolean isAgent(TypeInfo agent, TypeInfo target) { return getAgents(target).contains(agent.toString()); }

  /** The merged lexicon of a module (empty when it ships none). */
  public Properties getLexicon(String module) { return lexicons.getOrDefault(module, EMPTY); }

  private static final Properties EMPTY = new Properties();
  private final Map<String, TypeInfo> bySpec = new LinkedHashMap<>();
  private final Map<String, TypeInfo> byClass = new LinkedHashMap<>();
  private final List<String[]> agents = new ArrayList<>();
  private final List<String> modules = new ArrayList<>();
  private final Map<String, Properties> lexicons = new LinkedHashMap<>();

  public ModuleInfo[] getModules()
  {
    return modules.stream().distinct().map(com.tridium.sys.registry.NModuleInfo::new).toArray(com.tridium.sys.registry.NModuleInfo[]::new);
  }

  public ModuleInfo getModule(String name, javax.baja.nre.platform.RuntimeProfile profile)
  {
    return modules.contains(name) ? new com.tridium.sys.registry.NModuleInfo(name) : null;
  }

  /** The lexicons that the folders ship, in the one language they are written in (English). */
  public LexiconInfo[] getLexicons()
  {
    return lexicons.keySet().stream().map(m -> new LexiconInfo(m, "en")).toArray(LexiconInfo[]::new);
  }

  /** The file type registered for a file extension (registry lines "ext <ext> <type spec>", or a type's FileExt), else the
   *  file type that names the extension's MIME type (as the JDK's table gives it), or its kind ("image/*"); or null. */
  public TypeInfo getFileType(String ext)
  {
    String spec = fileExts.get(ext), mime = spec != null ? null : java.net.URLConnection.guessContentTypeFromName("f." + ext);
    if (mime != null) spec = mimeTypes().getOrDefault(mime, mimeTypes().get(mime.substring(0, mime.indexOf('/') + 1) + "*"));
    return spec == null ? null : bySpec.get(spec);
  }
  private final Map<String, String> fileExts = new LinkedHashMap<>();

  /** The MIME type that each registered file type names (its own getMimeType), to its type spec. */
  private synchronized Map<String, String> mimeTypes()
  {
    if (mimeTypes != null) return mimeTypes;
    mimeTypes = new LinkedHashMap<>();
    for (TypeInfo t : bySpec.values())
    {
      Class<?> c = loadClass(t);
      try
      {
        if (c != null && javax.baja.file.BDataFile.class.isAssignableFrom(c) && c.getMethod("getMimeType").getDeclaringClass() == c)
          mimeTypes.putIfAbsent(((javax.baja.file.BDataFile)c.getConstructor().newInstance()).getMimeType(), t.toString());
      }
      catch (ReflectiveOperationException | RuntimeException e) { /* not made without a file */ }
    }
    return mimeTypes;
  }
  private Map<String, String> mimeTypes;

  /** When the registry was built (read from the registry files). */
  public javax.baja.sys.BAbsTime getLastBuildTime() { return javax.baja.sys.BAbsTime.make(lastBuildTime); }
  private final long lastBuildTime = System.currentTimeMillis();

  /** The module of the registered types of the package (a class that is no type belongs to the module of its package), or null. */
  public String getModuleOfPackage(String pkg) { return modulesOfPackages.get(pkg); }

  /** Each package of the registered types, to the module of its first type; made once the registry files are read. */
  private void indexPackages()
  {
    for (TypeInfo t : byClass.values())
    {
      String c = t.getTypeClassName();
      if (c.lastIndexOf('.') >= 0) modulesOfPackages.putIfAbsent(c.substring(0, c.lastIndexOf('.')), t.getModuleName());
    }
  }
  private final Map<String, String> modulesOfPackages = new java.util.HashMap<>();
}
