/*
 * Dispatches system-level service requests by name and writes each reply through a BoxWriter. The
 * service method routes "props", "lex", "navFile", "error", "rpc" and "hello" to private helpers.
 * Those helpers read the BoxOp for the user, language, facets and transport details. An unknown
 * name makes service return false instead of writing anything. Each helper writes exactly one JSON
 * value, an object or a plain value, so its object and array calls must stay balanced.
 */
package com.tridium.box;

import com.tridium.box.json.BoxWriter;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.util.NiagaraRpcUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.nav.BNavFileSpace;
import javax.baja.nav.NavFileDecoder;
import javax.baja.rpc.TransportType;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.util.Lexicon;
import javax.baja.web.WebDev;

/**
 *
 * The Sys channel handles all system level communication to and from the client.
 */
public final class BSysChannel
  extends BBoxChannel
{
////////////////////////////////////////////////////////////////
// BSysChannel
////////////////////////////////////////////////////////////////

  @Override
  public Type getType(){ return TYPE; }

  public static final Type TYPE = Sys.loadType(BSysChannel.class);

  @Override
  public String getChannelName() { return "sys"; }

  @Override
  public boolean service(String serviceName, Object data, BoxWriter writer, BoxOp cx)
    throws Exception
    {
      // Only the default branch clears this, so a matched name counts as handled even when the
      // reply written is null.
      boolean found = true;

      switch( serviceName )
      {
        case "props":     props(writer,cx); break;
        // The lex and error payloads are used as text through toString, while rpc requires a
        // JSONObject for the cast to succeed.
        case "lex":       lex(data.toString(),writer,cx);              break;
        case "navFile":   generateJsonNavFile(writer,cx); break;
        // A null value is still written so the client receives a reply to its error report.
        case "error":     clientError(data.toString(),cx); writer.value(null); break;
        case "rpc":       rpc((JSONObject)data,writer,cx); break;
        case "hello":     writer.value("world"); break;
        default:
          found = false;
      }

      return found;
    }

  private void props(BoxWriter writer, BoxOp op)
    throws Exception
  {
    writer.object();
      writer.key("userName").value(op.getUsername());
      writer.key("lang").value(Context.getLanguageTag(op));
      writer.key("regLastBuildTime").value(Sys.getRegistry().getLastBuildTime().encodeToString());
      writer.key("enableWebStorage").value(getBoxService().getEnableWebStorage());
      writer.key("userHome").value(op.getHomePage());
      writer.key("timeFormat").value(getTimeFormat(op));
      writer.key("unitConversion").value(getUnitConversion(op));
      writer.key("logClientErrors").value(getBoxService().getLogClientErrors());
      writer.key("wdLastModified").value(WebDev.getLastModified().encodeToString());
      writer.key("profile").value(op.getProfileTypeSpec());
    writer.endObject();
  }

  @Deprecated
  private void lex(String moduleName, BoxWriter writer, BoxOp cx)
    throws Exception
  {
    Lexicon lex = Lexicon.make(moduleName, cx);
    Properties mprops = lex.getModuleProperties();
    Properties langProps = lex.getLanguageProperties();

    // Throws only when both property sets are null or empty; entries in either one are enough to
    // continue.
    if ( mprops == null || mprops.isEmpty() )
    {
      if ( langProps == null || langProps.isEmpty() )
      {
        throw new Exception("No Lexicon entries detected for module: " + moduleName);
      }
    }

    // mash the module and lang properties together
    Properties allProps = new Properties();
    // Language properties are added after module properties, so a shared key takes the language
    // value: module a=x and language a=y yields "a":"y".
    if ( mprops != null ) {
      allProps.putAll(mprops);
    }
    if ( langProps != null ) {
      allProps.putAll(langProps);
    }

    writer.object();
    for(Iterator<Map.Entry<Object, Object>> i = allProps.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry<Object, Object> p = i.next();
      // The cast assumes every key in the merged Properties is a String.
      writer.key((String)p.getKey()).value(p.getValue());
    }
    writer.endObject();
  }

  private void clientError(String err, Context cx)
  {
    BBoxService s = getBoxService();
    // When client error logging is off, the message is dropped and listeners are not notified
    // either.
    if (s.getLogClientErrors())
    {
      BBoxService.log.log(Level.SEVERE, BBoxService.makeLogMsg("Client", cx), new BoxClientException(err));

      //Sending error to listening agents or sinks
      if(s.hasListeners())
      {
        s.notifyListeners(cx, BBoxRecordType.error, err);
      }
    }
  }

  /**
   * Carries the client's message so that output produced through printStackTrace(PrintWriter)
   * shows only that text rather than a server-side trace.
   */
  private static final class BoxClientException
    extends Exception
  {
    private static final long serialVersionUID = 7070875610215915660L;

    private BoxClientException(String err) { this.err = err; }

    @Override
    public void printStackTrace(PrintWriter pw) {pw.print(err); }

    private final String err;
  }

  /**
   * Builds the JSON nav file and sends it to the client.
   * @param writer Box writer.
   * @param op Server context.
   */
  private void generateJsonNavFile(BoxWriter writer, BoxOp op) throws Exception
  {
    BUser conOpUser = op.getUser();

    // A missing user or an unset nav file both lead to a JSON null reply.
    BOrd navFileOrd = conOpUser != null ? conOpUser.getNavFile() : BOrd.NULL;
    if(navFileOrd.isNull())
    {
      writer.value(null);
      return;
    }

    // The ord is resolved with this channel as the base, and the result is cast to a file.
    BIFile navFile = (BIFile)navFileOrd.get(this);
    BNavFileSpace space = new NavFileDecoder(navFile).decodeDocument();

    BINavNode rootNode = space.getRootNode();
    encodeNavNodeToJson(rootNode,writer,op);
  }

  /**
   * Encodes navNode and its descendants to JSON
   * @param n NavNode
   * @param writer BoxWriter
   * @param cx BoxOp used for the display names and descriptions
   */
  private void encodeNavNodeToJson(BINavNode n, BoxWriter writer, BoxOp cx)
  {
    writer.object();

    // The keys are n for name, d for display name, e for description, o for ord and i for icon,
    // with k holding the children.
    writer.key("n").value(n.getNavName());
    writer.key("d").value(n.getNavDisplayName(cx));
    writer.key("e").value(n.getNavDescription(cx));
    writer.key("o").value(n.getNavOrd());
    writer.key("i").value(n.getNavIcon());

    // Leaf nodes get no k key at all rather than an empty array.
    if(n.hasNavChildren())
    {
      writer.key("k").array();

      for(BINavNode kid : n.getNavChildren())
      {
        // Recursion goes depth first, so each child's object is complete before its next sibling
        // starts.
        encodeNavNodeToJson(kid,writer,cx);
      }

    writer.endArray();
    }

    writer.endObject();
  }

  /**
   * Get the time format based on the following order of
   * preference. 1) timeFormat facet, 2) timeFormat entry of the
   * baja lexicon, 3) default DD-MMM-YY h:mm:ss a z
   */
  private static String getTimeFormat(Context cx)
  {
    String fmt = null;
    Object o = cx.getFacet("timeFormat");
    if (o != null)
      fmt = o.toString();

    // An empty facet string counts as missing and falls through to the lexicon, and then to the
    // fixed default.
    if (fmt == null || fmt.length() == 0)
    {
      Lexicon lex = Lexicon.make(Sys.getBajaModule(), cx);
      fmt = lex.get("timeFormat");
    }

    if (fmt == null || fmt.length() == 0)
    {
      fmt = "DD-MMM-YY h:mm:ss a z";
    }
    return fmt;
  }

  private static int getUnitConversion(Context cx)
  {
    // Returns 0 when the unitConversion facet is absent.
    return cx.getFacets().geti("unitConversion", 0);
  }

  /**
   * Executes an rpc call on the object resolved from the given ord
   */
  private void rpc(JSONObject params, BoxWriter writer, BoxOp cx)
    throws Exception
  {

    // {o: target ord, m: method name, a: [arguments] }
    BOrd targetOrd = BOrd.make(params.getString("o"));
    String slotOrd = params.getString("m");
    JSONArray args = params.getJSONArray("a");

    if (log.isLoggable(Level.FINE))
      log.fine("Invoking RPC: "+targetOrd+" - "+slotOrd);

    // The secure flag and the remote address come from the op, and the call runs under a new
    // context made from the op's user and language.
    Optional<Object> result = NiagaraRpcUtil.rpc(TransportType.box,
        cx.isSecure(), cx.getRemoteAddr(),
        targetOrd, slotOrd, args,
        new BasicContext(cx.getUser(), cx.getLanguage()));

    // An empty result is written as JSON null.
    writer.value(result.orElse(null));
  }


  private static final Logger log = Logger.getLogger("box.sys");
}
