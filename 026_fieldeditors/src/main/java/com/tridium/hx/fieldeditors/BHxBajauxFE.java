package com.tridium.hx.fieldeditors;

import com.tridium.box.json.BsonDecoderPlugin;
import com.tridium.box.json.BsonEncoderPlugin;
import com.tridium.hx.BHxWebWidget;
import com.tridium.hx.util.BenchmarkCommand;
import com.tridium.ux.NiagaraEnv;
import com.tridium.ux.WbWebWidgetServlet;
import com.tridium.workbench.web.browser.BWebBrowser;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.agent.NoSuchAgentException;
import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;
import javax.baja.util.BTypeSpec;
import javax.baja.web.WebDev;
import javax.baja.web.js.BIJavaScript;

/**
 * HxFieldEditor which displays a uxWidget Web Widget (ex: bajaux view).
 *
 */
public class BHxBajauxFE extends BHxFieldEditor
{
  /**
   * Instances come from the shared INSTANCE below; subclasses may also construct one.
   */
  protected BHxBajauxFE() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxBajauxFE.class);

////////////////////////////////////////////////////////////////
// BHxFieldEditor
////////////////////////////////////////////////////////////////

  public void write(HxOp op)
    throws Exception
  {
    BValue value = (BValue)op.get();
    BComponent component = op.getComponent();
    boolean bound = true;

    HtmlWriter out = op.getHtmlWriter();
    Property[] properties = op.getPropertyPathInComponent();
    BOrd dataOrd = (component != null) ? component.getNavOrd() : null;
    Slot slot = op.getSlotInComponent();

    String slotName = slot != null? slot.getName() : "";

    // If the path exists, add the slot information as the rest of the ord.
    if (properties != null && properties.length > 1)
    {
      // Every property but the last extends the ord. For nav ord X and path a, b, c, this builds
      // X|slot:a/b and leaves c as the slot.
      for (int i = 0; i < properties.length - 1; i++)
      {
        String divider = (i == 0 ? "|slot:" : "/");
        // if we have a bound component, build the slot ord
        if (dataOrd != null)
          dataOrd = BOrd.make(dataOrd.toString() + divider + properties[i].getName());
      }
      // The last property is the slot edited inside the struct that dataOrd now points at.
      slot = properties[properties.length - 1];
      slotName = slot.getName();
    }

    // If we don't have a slot, set to null
    if (!(slot instanceof Property))
    {
      // A slot that is not a Property, or no slot at all, cannot be bound by name, so it is
      // cleared.
      slot = null;
      slotName = "";
    }

    // data is bound if it has a slot (or component & frozen) and an ord
    if ((slot != null || component == value) && dataOrd != null && !dataOrd.isNull())
    {
      // Bound: the client resolves the value through dataOrd and slotName, so no encoded value is
      // sent.
      bound = true;
    }
    else
    {
      // Unbound: the value itself is BSON-encoded into the buildFor call.
      bound = false;
    }


    // insure required js/css is loaded
    op.jQuery();
    if (!op.isBindResources())
    {
      op.addStyleSheet(BHxWebWidget.coreThemeCss);
    }

    // Include the highest priority UX UI theme style sheet if present
    BHxWebWidget.addUxThemeStyleSheet(op);

    // Scoped so each editor on a page gets its own container id. The same id is passed to buildFor
    // so the script finds this container.
    String id = op.scope("bajaux");

    // write container to hold bajaux
    out.w("<div class='hx-bajaux-fe bajaux-container' id='").w(id).w("'>");
    out.w("  <div class='bajaux-toolbar-outer'><div class='bajaux-toolbar'></div></div>");
    out.w("  <div class='bajaux-widget-container'><div class='bajaux-widget'></div></div>");
    out.w("  <div class='bajaux-error'></div>");
    out.w("</div>");

    // pick correct uxWidget editor based on mini context
    BIJavaScript editor = getUxEditor(value, op);
    // Supplies the widget's module id and the built bundles it needs.
    WbWebWidgetServlet.WebWidgetInitInfo info = WbWebWidgetServlet.getWebWidgetInitInfo(editor, op);

    // write the onload code to the html
    Writer onloadWriter = HxUtil.startOnloadWriter(op);
    // The finally block closes the onload writer even if writing the script throws.
    try
    {
      // Fetched after startOnloadWriter so that everything below goes into the onload script.
      HtmlWriter js = op.getHtmlWriter();
      createNiagaraOptions(js, op);

      boolean bajauxWebDev = WebDev.get("bajaux").isEnabled();
      List<String> deps = new ArrayList<>();

      // With bajaux web dev enabled, the prebuilt core bundles are left out.
      if (!bajauxWebDev)
      {
        deps.add("bajaux/bajaux.built.min");
        deps.add("nmodule/hx/rc/container/hxContainer.built.min");
      }

      // The widget's bundles come after the core bundles.
      Collections.addAll(deps, info.getBuiltJsIds());

      // Measure completion of webEditor actions async for Benchmark timing,
      // but only if Benchmark is running
      boolean benchmark = BenchmarkCommand.isActive();

      if (benchmark)
      {
        // The wrapper keeps complete local. waitForLoadTime polls it until the finally handler
        // below sets it. Line 208 closes the wrapper under the same flag.
        js.w("(function() {")
          .w("var complete; hx.waitForLoadTime(function(){ return complete;});");
      }

      // create js on window.onload that builds bajaux version
      js.w("require([");
      // Each id is quoted and comma-joined, so a and b become 'a','b'.
      js.w(deps.stream().map(depId -> "'" + depId + "'").collect(Collectors.joining(",")));
      js.w("], function () {");

      String jsId = info.getJsId();

      js
        .w("  require(['baja!', 'Promise', 'nmodule/webEditors/rc/fe/fe', 'jquery', 'nmodule/hx/rc/container/hxContainer', '")
        .w(jsId)
        .w("'], ");

      js
        .w("function (baja, Promise, fe, $, container, Widget) {");

      // The argument order is ord, slot name, encoded value or null, container id, encoded facets,
      // then an optional read-only flag. A null dataOrd is written as the string null.
      js
        .w("    container.buildFor(")
        .w("'").w(HxUtil.escapeJsStringLiteral(String.valueOf(dataOrd))).w("',")
        .w("'").w(slotName).w("',");
      if (!bound)
      {
        js
          .w("'").w(HxUtil.escapeJsStringLiteral(BsonEncoderPlugin.marshal(value))).w("',");
      }
      else
      {
        js
          .w("null,");
      }
      // add rest of parameters
      js
        .w("'").w(HxUtil.escapeJsStringLiteral(id)).w("',")
        .w("'").w(HxUtil.escapeJsStringLiteral(BsonEncoderPlugin.marshal(getFacets(op)))).w("'");
      // The read-only flag is appended only when writing is not allowed; otherwise it is omitted.
      if (!op.canWrite())
      {
        js
          .w(",true");
      }
      js
        .w(")");


      if (benchmark)
      {
        // Sets complete whether buildFor resolves or rejects.
        js.w(".finally(function(){ complete=new Date();})");
      }

      js.w(";");

      // Closes the inner require callback, then the outer one.
      js.w("    });");
      js
        .w("  });");

      if (benchmark)
      {
        js.w("})();");
      }
    }
    finally
    {
      HxUtil.finishOnloadWriter(onloadWriter, op);
    }
  }

  /**
   * Creates a global Niagara object with certain client environment properties.
   */
  private static void createNiagaraOptions(HtmlWriter out, HxOp op)
  {
    new NiagaraEnv(NiagaraEnv.EnvType.HX)
      .withProfile(op.getProfile().getType())
      .withWebOp(op)
      .withCustomProperty("profileBrowser", BWebBrowser.profileLog.isLoggable(Level.FINE))
      .toJavaScript(out);
  }

  public BObject save(HxOp op)
    throws Exception
  {
    // The client posts the edited value as a BSON string. When it is absent, the current value is
    // returned unchanged.
    String valueEncoding = op.getUnsafeFormValue("bajaux.value");
    if (valueEncoding != null)
    {
      BValue value = BsonDecoderPlugin.unmarshal(valueEncoding);
      return value;
    }
    return op.get();
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Override to specify some annotation to use when setting slot facets.
   */
  public BFacets getFacets(HxOp op)
  {
    return op.getFacets();
  }

  /**
   * Returns the appropriate uxField editor to user depending on context
   */
  public BIJavaScript getUxEditor(BObject obj, Context cx)
    throws NoSuchAgentException, TypeNotFoundException
  {

    // override based on facets
    String specific = cx != null ? cx.getFacets().gets("uxFieldEditor", null) : null;
    // A uxFieldEditor facet names a type spec, which overrides the agent lookup.
    if (specific != null)
    {
      return (BIJavaScript)BTypeSpec.make(specific).getResolvedType().getInstance();
    }
    else // try the mini form
    {
      // Only agents of type web:IFormFactorMini are considered, and the default one is used.
      AgentList list = obj.getAgents(cx).filter(miniUxType);
      return (BIJavaScript)list.getDefault().getInstance();
    }
  }

////////////////////////////////////////////////////////////////
// Declarations
////////////////////////////////////////////////////////////////

  private static AgentFilter miniUxType = AgentFilter.is(Sys.getRegistry().getType("web:IFormFactorMini"));
  private static final String scopedId = "bajaux";
  /**
   * Shared instance.
   */
  public static final BHxBajauxFE INSTANCE = new BHxBajauxFE();
}
