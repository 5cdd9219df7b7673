package com.tridium.box;

import com.tridium.box.json.BoxWriter;
import com.tridium.json.JSONObject;

import java.io.IOException;
import java.util.logging.Level;

import javax.baja.web.BWebServlet;
import javax.servlet.http.HttpServlet;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.user.BUser;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Takes box clients over web sockets (the servlet /box of the station's web server). Each text message is one call,
 * {@code {"v": version, "c": channel, "s": service, "d": data}}; the answer is {@code {"r": result}}
 * or {@code {"e": error}}.
 */
public class BBoxWebSocketAcceptor
  extends BWebServlet
{
  public static final Property enabled = newProperty(0, true, null);

  public BBoxWebSocketAcceptor() { setString(servletName, "box", null); }

  public boolean getEnabled() { return getBoolean(enabled); }

  /** Mounted on the station's web server as /box. */
  @Override
  public HttpServlet getHttpServlet() { return new BoxWebSocketServlet(); }

  public boolean isOperational() { return isRunning() && getEnabled(); }

  /** The web socket of one box client. */
  public static class BoxWebSocket
    extends WebSocketAdapter
  {
    @Override
    public void onWebSocketText(String message)
    {
      Session s = getSession();
      java.security.Principal user = s.getUpgradeRequest().getUserPrincipal();
      Context base = user instanceof BUser ? new BasicContext((BUser)user, "en") : null;
      String answer = dispatch(message, s.isSecure(), String.valueOf(s.getRemoteAddress()), base);
      try
      {
        getRemote().sendString(answer);
      }
      catch (IOException e)
      {
        BBoxService.log.log(Level.FINE, "box answer not sent", e);
      }
    }

    /** Runs one call on the box service's channel; returns the answer. */
    public String dispatch(String message, boolean secure, String remoteAddr, Context base)
    {
      JsonObject answer = new JsonObject();
      try
      {
        JsonObject call = JsonParser.parseString(message).getAsJsonObject();
        BoxOp op = new BoxOp(base, secure, remoteAddr);
        if (call.has("v"))
          op.setVersion(call.get("v").getAsString());
        BBoxService service = (BBoxService)Sys.getService(BBoxService.TYPE);
        BBoxChannel channel = service.getChannel(call.get("c").getAsString());
        if (channel == null)
          throw new ServerSessionException("No box channel " + call.get("c").getAsString());
        Object data = !call.has("d") || call.get("d").isJsonNull() ? null
          : call.get("d").isJsonObject() ? new JSONObject(call.get("d").toString()) : call.get("d").getAsString();
        BoxWriter writer = new BoxWriter();
        if (!channel.service(call.get("s").getAsString(), data, writer, op))
          throw new ServerSessionException("No box service " + call.get("s").getAsString());
        String r = writer.toString();
        answer.add("r", r.isEmpty() ? null : JsonParser.parseString(r));
      }
      catch (Exception e)
      {
        answer.addProperty("e", String.valueOf(e.getMessage()));
      }
      return answer.toString();
    }
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoxWebSocketAcceptor.class);
}
