// Stand-in for the host framework: the px viewer, the view of a component drawn from the px file of its px view child.
package com.tridium.agent;

import com.tridium.nd.ui.px.BAbstractSubstitutePxView;
import javax.baja.agent.BPxView;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.px.PxDecoder;
import javax.baja.workbench.view.BWbView;

public class BPxViewer extends BWbView
{
  /** Shows the document of the component's first px view: a substitute view loads and rewrites its own. */
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    BComponent c = (BComponent)value;
    BComponent v = pxView(c);
    if (v == null) throw new UnresolvedException("No px view on " + c.getSlotPath());
    if (v instanceof BAbstractSubstitutePxView) { show(((BAbstractSubstitutePxView)v).loadPx(c, cx)); return; }
    PxDecoder d = new PxDecoder((BIFile)((BPxView)v).getPxFile().get(c));
    show(d.decodeDocument());
    d.close();
  }

  /** The document's root, taken out of the decoder's top widget. */
  private void show(BWidget root)
  {
    if (root.getParent() instanceof BComponent) ((BComponent)root.getParent()).remove(root.getName());
    setContent(root);
  }

  /** The widgets, then each ord the document holds (widget path, property and ord). */
  public String dump()
  {
    StringBuilder s = new StringBuilder(super.dump());
    BWidget content = (BWidget)get("content");
    if (content != null) ords(content, "content", s);
    return s.toString();
  }

  private static void ords(BComplex c, String path, StringBuilder s)
  {
    for (Property p : c.getPropertiesArray())
    {
      Object v = c.get(p);
      if (v instanceof BOrd) s.append("ord: ").append(path).append('.').append(p.getName()).append(" = ").append(v).append('\n');
      else if (v instanceof BComplex) ords((BComplex)v, path + "/" + p.getName(), s);
    }
  }

  public static boolean hasPxView(BComponent c) { return pxView(c) != null; }

  /** The component's first px view child (a px view or a substitute one), or null. */
  private static BComponent pxView(BComponent c)
  {
    for (BComponent v : c.getChildComponents()) if (v instanceof BAbstractSubstitutePxView || v instanceof BPxView) return v;
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPxViewer.class);
}
