// Stand-in for the host framework: writes a value and its non-transient properties as a value
// document (the form ValueDocDecoder reads).
package javax.baja.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XWriter;

public class ValueDocEncoder
{
  public ValueDocEncoder(File f) throws IOException { out = new FileOutputStream(f); }

  public void encodeDocument(BValue value) throws IOException
  {
    XElem root = new XElem("bajaObjectGraph").addAttr("version", "1.0");
    root.addContent(encode(null, value, null, true));
    XWriter w = new XWriter(out);
    w.w("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    root.write(w);
    w.flush();
  }

  private XElem encode(String name, BValue v, Integer flags, boolean typed) throws IOException
  {
    XElem e = new XElem("p");
    if (name != null) e.addAttr("n", name);
    if (typed)
    {
      Type t = v.getType();
      String module = t.getModule().getModuleName();
      // This stub writes each module's full name as its own key in the m attribute, where
      // Niagara's encoder declares short keys such as b=baja and prefixes types with them.
      if (modules.add(module)) e.addAttr("m", module + "=" + module);
      e.addAttr("t", module + ":" + t.getTypeName());
    }
    if (flags != null) e.addAttr("f", Integer.toHexString(flags));
    if (v instanceof BSimple) e.addAttr("v", ((BSimple)v).encodeToString());
    if (v instanceof BComplex)
    {
      BComplex c = (BComplex)v;
      for (Property p : c.getPropertiesArray())
      {
        BValue k = c.get(p);
        if (k == null || Flags.isTransient(c, p)) continue;
        if (p.isDynamic()) e.addContent(encode(p.getName(), k, c.getFlags(p), true));
        else if (k instanceof BComplex) e.addContent(encode(p.getName(), k, null, k.getType() != p.getDefaultValue().getType()));
        else if (!k.equals(p.getDefaultValue())) e.addContent(encode(p.getName(), k, null, false));
      }
    }
    return e;
  }

  public void close() throws IOException { out.close(); }

  private final java.io.OutputStream out;
  private final Set<String> modules = new HashSet<>();

  /** The value as the text of its one document element (no document around it). */
  public static String marshal(BValue value) throws IOException
  {
    try
    {
      java.io.ByteArrayOutputStream doc = new java.io.ByteArrayOutputStream();
      new ValueDocEncoder(doc, null).encodeDocument(value);
      XElem p = javax.baja.xml.XParser.make(new java.io.ByteArrayInputStream(doc.toByteArray())).parse().elem("p");
      java.io.StringWriter s = new java.io.StringWriter();
      XWriter w = new XWriter(s);
      p.write(w);
      w.flush();
      return s.toString().trim();
    }
    catch (IOException e) { throw e; }
    catch (Exception e) { throw new IOException(e.getMessage(), e); }
  }

  public ValueDocEncoder(java.io.OutputStream out, javax.baja.sys.Context cx) { this.out = out; }
  public static String marshal(BValue value, javax.baja.sys.Context cx) throws IOException { return marshal(value); }
}
