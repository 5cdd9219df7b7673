// Stand-in for the host framework: one step of writing or posting an HTML view: the target, the page writer,
// the posted form, and the scope (path) that names this step's form fields.
package javax.baja.hx;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.web.WebOp;

public class HxOp extends WebOp
{
  /** The top step of a page: the target, the posted form fields (by scoped name), the page writer and the base context. */
  public HxOp(WebOp web, OrdTarget target, Map<String, String> form, Writer out, Context base)
  {
    super(web == null ? null : web.getRequest(), web == null ? null : web.getResponse(), web == null ? null : web.getOrd(),
      web == null ? null : web.getUser(), web == null ? null : web.getProfileConfig());
    this.page = new Page(form, new HtmlWriter(out));
    this.target = target;
    this.path = "";
    this.base = base;
  }

  private HxOp(HxOp parent, String name, OrdTarget target)
  {
    super(parent.getRequest(), parent.getResponse(), parent.getOrd(), parent.getUser(), parent.getProfileConfig());
    this.page = parent.page;
    this.target = target;
    this.path = parent.scope(name);
    this.base = parent;
    this.readonly = parent.readonly;
  }

  /** A step for a part of this one: its fields are scoped under {@code name}. */
  public HxOp make(String name, OrdTarget target) { return new HxOp(this, name, target); }

  public BObject get() { return target.get(); }
  public OrdTarget getTarget() { return target; }
  public BComponent getComponent() { return target.getComponent(); }

  /** The properties from the component down to the target value; null when the target is not under a component. */
  public Property[] getPropertyPathInComponent()
  {
    BComponent c = getComponent();
    List<Property> path = new ArrayList<>();
    BObject o = get();
    while (o instanceof BComplex && o != c)
    {
      BComplex v = (BComplex)o;
      Property p = v.getPropertyInParent();
      if (p == null) break;
      path.add(0, p);
      o = v.getParent();
    }
    return o == c && !path.isEmpty() ? path.toArray(new Property[0]) : null;
  }

  public Slot getSlotInComponent()
  {
    Property[] p = getPropertyPathInComponent();
    return p == null ? slot : p[p.length - 1];
  }

  /** The property of the component that the target value is in, for simple values that hold no parent. */
  public void setSlotInComponent(Slot slot) { this.slot = slot; }

  /** The field name of {@code name} in this step's scope. */
  public String scope(String name) { return path.isEmpty() ? name : path + "." + name; }
  public String getPath() { return path; }

  public String getFormValue(String name) { return page.form == null ? null : page.form.get(scope(name)); }
  public String getUnsafeFormValue(String name) { return getFormValue(name); }

  public HtmlWriter getHtmlWriter() { return page.out; }

  public boolean canWrite() { return !readonly; }
  public void setReadonly(boolean readonly) { this.readonly = readonly; }

  public BFacets getFacets() { return facets; }
  public void setFacets(BFacets facets) { this.facets = facets; }

  public BObject getProfile() { return com.tridium.hx.BDefaultHxProfile.INSTANCE; }

  public void jQuery() { page.jQuery = true; }
  public boolean isJQuery() { return page.jQuery; }
  public boolean isBindResources() { return false; }
  public void addStyleSheet(BOrd css) { if (!page.styleSheets.contains(css)) page.styleSheets.add(css); }
  public List<BOrd> getStyleSheets() { return page.styleSheets; }

  /** Answers the page with the error, as a script. */
  public void sendError(Throwable e) { page.out.w("hx.error('").w(HxUtil.escapeJsStringLiteral(String.valueOf(e.getMessage()))).w("');"); }

  public String getLanguage() { return getRequest() == null ? "en" : super.getLanguage(); }
  public Context getBase() { return base; }

  static final class Page
  {
    Page(Map<String, String> form, HtmlWriter out) { this.form = form; this.out = out; }
    final Map<String, String> form;
    HtmlWriter out;
    boolean jQuery;
    final List<BOrd> styleSheets = new ArrayList<>();
    /** The script files the page loads. */
    final java.util.Set<String> scripts = new java.util.HashSet<>();
  }

  final Page page;
  private final OrdTarget target;
  private final String path;
  private final Context base;
  private boolean readonly;
  private BFacets facets = BFacets.NULL;
  private Slot slot;

  /** The top step of a page for the web op, on its target when it has one, with no posted form; it writes into a buffer. */
  public HxOp(WebOp web)
  {
    this(web, web instanceof HxOp ? ((HxOp)web).getTarget() : targetOf(web), null, new java.io.StringWriter(), web);
  }

  private static OrdTarget targetOf(WebOp web)
  {
    try { return (OrdTarget)web.getClass().getMethod("getTarget").invoke(web); }
    catch (ReflectiveOperationException | ClassCastException e) { return web.getOrd() == null ? null : web.getOrd().resolve(); }
  }

  /** The script runs when the page has loaded (or now, when the page already has). */
  public void addOnload(String script)
  {
    page.out.w("<script type='text/javascript'>if(document.readyState==='complete'){").w(script)
      .w("}else{window.addEventListener('load',function(){").w(script).w("});}</script>");
  }

  /** The page loads the script file once. */
  public void addJavaScript(String ord)
  {
    if (page.scripts.add(ord)) page.out.w("<script type='text/javascript' src='/ord?").safe(ord).w("'></script>");
  }

  /** This step with the facets added over its own. */
  public HxOp mergeFacets(BFacets more)
  {
    HxOp o = new HxOp(this, target, path);
    o.facets = BFacets.make(facets, more);
    return o;
  }

  private HxOp(HxOp same, OrdTarget target, String path)
  {
    super(same.getRequest(), same.getResponse(), same.getOrd(), same.getUser(), same.getProfileConfig());
    this.page = same.page;
    this.target = target;
    this.path = path;
    this.base = same.base;
    this.readonly = same.readonly;
    this.slot = same.slot;
  }

  /** A step for the value under this one: its fields are scoped under {@code name}. */
  public HxOp make(String name, BObject value, Context cx) { return make(name, new OrdTarget(target, value, cx == null ? this : cx)); }

  /** The target of this step (what the ords of its values are relative to). */
  public OrdTarget getBaseOrdTarget() { return target; }

  public void setProfile(BObject profile) { this.profile = profile; }
  private BObject profile;

  /** Outside of a request: the agent of no browser. */
  public javax.baja.web.UserAgent getUserAgent() { return getRequest() == null ? new javax.baja.web.UserAgent(null) : super.getUserAgent(); }
}
