// Stand-in for the host framework: decodes values from a document; its type resolver is handed to converters.
package javax.baja.io;

public class ValueDocDecoder
{
  public interface ITypeResolver
  {
  }

  // Decoding of value documents (platform module). A document is <bajaObjectGraph> holding one <p>
  // element a value: n=name, m="key=module" (declares a module key), t="key:TypeName" (type of a
  // new value), v=text of a simple value, f=slot flags; child <p> elements are its properties.
  public ValueDocDecoder(java.io.File f) { this.file = f; }

  public void setTypeResolver(BogTypeResolver r) { this.resolver = r; }

  public javax.baja.sys.BValue decodeDocument() throws Exception
  {
    javax.baja.xml.XElem root = (file != null ? javax.baja.xml.XParser.make(file) : javax.baja.xml.XParser.make(new java.io.ByteArrayInputStream(doc))).parse();
    javax.baja.xml.XElem top = root.elem("p");
    if (top == null) throw new javax.baja.xml.XException("Empty value document " + file);
    return decode(null, top);
  }

  private javax.baja.sys.BValue decode(javax.baja.sys.BComplex parent, javax.baja.xml.XElem e) throws Exception
  {
    String name = e.get("n", null), m = e.get("m", null), t = e.get("t", null), v = e.get("v", null);
    if (m != null && resolver.loadModule(this, parent, name, m, t) == null) return null;
    javax.baja.sys.Property prop = parent == null || name == null ? null : parent.getProperty(name);
    javax.baja.sys.BValue value;
    if (t == null && prop != null) value = parent.get(prop);
    else if (t == null && parent != null) return null;
    else value = resolver.newInstance(this, parent, name, prop, t);
    if (value == null) return null;
    if (v != null && value instanceof javax.baja.sys.BSimple) value = (javax.baja.sys.BValue)((javax.baja.sys.BSimple)value).decodeFromString(v);
    if (value instanceof javax.baja.sys.BComplex)
      for (javax.baja.xml.XElem k : e.elems("p")) decode((javax.baja.sys.BComplex)value, k);
    if (parent == null) return value;
    int flags = Integer.parseInt(e.get("f", "-1"), 16);
    if (prop == null)
    {
      if (!(parent instanceof javax.baja.sys.BComponent)) return null;
      prop = ((javax.baja.sys.BComponent)parent).add(name, value, Math.max(flags, 0));
    }
    else
    {
      if (parent.get(prop) != value) parent.set(prop, value, javax.baja.sys.Context.decoding);
      if (flags >= 0) parent.setFlags(prop, flags);
    }
    return value;
  }

  /** Maps the module keys and type specs of a document to modules and types. */
  public static class BogTypeResolver implements ITypeResolver
  {
    public javax.baja.sys.BModule loadModule(ValueDocDecoder d, javax.baja.sys.BComplex parent, String propName, String moduleStr, String typeStr)
    {
      int eq = moduleStr.indexOf('=');
      String key = moduleStr.substring(0, eq), name = moduleStr.substring(eq + 1);
      com.tridium.sys.module.NModule[] parts = com.tridium.sys.Nre.getModuleManager().loadModuleParts(name);
      updateModuleMap(d, parts);
      getModuleNameMap(d).put(key, name);
      return parts[0].bmodule();
    }

    public javax.baja.sys.BValue newInstance(ValueDocDecoder d, javax.baja.sys.BComplex parent, String propName, javax.baja.sys.Property prop, String typeStr)
    {
      if (typeStr == null) return prop == null ? null : prop.getDefaultValue();
      int c = typeStr.indexOf(':');
      String module = (String)getModuleNameMap(d).get(typeStr.substring(0, c));
      return (javax.baja.sys.BValue)javax.baja.sys.Sys.getType(module + ":" + typeStr.substring(c + 1)).getInstance();
    }

    protected void updateModuleMap(ValueDocDecoder d, com.tridium.sys.module.NModule[] parts)
    {
      for (com.tridium.sys.module.NModule n : parts)
        ((java.util.Map<Object, Object>)d.moduleMap.computeIfAbsent(n.getModuleName(), k -> new java.util.LinkedHashMap<Object, Object>())).put(javax.baja.nre.platform.RuntimeProfile.rt, n);
    }

    protected java.util.Map<String, Object> getModuleNameMap(ValueDocDecoder d) { return d.moduleNames; }
    protected java.util.Map<String, Object> getModuleMap(ValueDocDecoder d) { return d.moduleMap; }
  }

  private java.io.File file;
  /** The document's bytes, when it was given as a stream rather than a file. */
  private byte[] doc;
  private BogTypeResolver resolver = new BogTypeResolver();
  private final java.util.Map<String, Object> moduleNames = new java.util.HashMap<>();
  private final java.util.Map<String, Object> moduleMap = new java.util.HashMap<>();

  /** The value of the text of one document element, as marshal writes it. */
  public static javax.baja.sys.BValue unmarshal(String s) throws Exception
  {
    String d = "<bajaObjectGraph version=\"1.0\">" + s + "</bajaObjectGraph>";
    return new ValueDocDecoder(new java.io.ByteArrayInputStream(d.getBytes(java.nio.charset.StandardCharsets.UTF_8)), null).decodeDocument();
  }

  /** Decodes the document the stream holds. */
  public ValueDocDecoder(java.io.InputStream in, javax.baja.sys.Context cx) throws java.io.IOException
  {
    doc = in.readAllBytes();
  }
  public static javax.baja.sys.BValue unmarshal(String s, javax.baja.sys.Context cx) throws Exception { return unmarshal(s); }
}
