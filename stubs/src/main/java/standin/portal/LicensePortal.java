// Stand-in for the vendor's licence and certificate portal: XML over HTTP on this machine; it refuses every licence and certificate.
package standin.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

/**
 * Serves {@code /ws/license/api31/*}: it answers the ping, and every licence and certificate request with a refusal
 * that names what was asked for. Usage: {@code java standin.portal.LicensePortal [port]}; then
 * {@code -Dportal.host=http://127.0.0.1:<port>}.
 */
public final class LicensePortal
{
  public static HttpServer start(int port) throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/ws/license/api31/", x -> { try { answer(x); } catch (Exception e) { reply(x, 500, new XElem("error").addAttr("msg", String.valueOf(e))); } });
    server.start();
    return server;
  }

  private static void answer(HttpExchange x) throws Exception
  {
    String op = x.getRequestURI().getPath().substring("/ws/license/api31/".length());
    XElem req = "POST".equals(x.getRequestMethod()) ? XParser.make(x.getRequestBody()).parse() : new XElem("req");
    XElem params = req.elem("params") == null ? new XElem("params") : req.elem("params");
    XElem resp = new XElem("resp");
    switch (op)
    {
      case "ping": break;
      case "getByHostId":
        resp.addContent(new XElem("failed").addAttr("cause", "Refused: no licence is issued for host " + params.get("hostId", "")));
        break;
      case "getCertsByHostId":
        resp.addContent(refusal("host " + params.get("hostId", "")));
        break;
      case "getCertByVendor":
        resp.addContent(refusal("vendor " + params.get("vendor", "")));
        break;
      case "getCertsForVendors":
        StringBuilder vendors = new StringBuilder();
        for (XElem v : params.elems("vendor")) vendors.append(vendors.length() == 0 ? "" : ", ").append(v.get("name", ""));
        resp.addContent(refusal("vendors " + vendors));
        break;
      case "getUpdates":
        resp.addContent(new XElem("error").addAttr("msg", "Refused: no update is issued for " + req.elems().length + " summaries"));
        break;
      default:
        reply(x, 404, new XElem("error").addAttr("msg", "Unknown request " + op));
        return;
    }
    reply(x, 200, resp);
  }

  private static XElem refusal(String what)
  {
    return new XElem("error").addAttr("msg", "Refused: no certificate is issued for " + what);
  }

  private static void reply(HttpExchange x, int code, XElem body) throws java.io.IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    XWriter w = new XWriter(b);
    body.write(w);
    w.flush();
    x.getResponseHeaders().set("Content-Type", "text/xml");
    x.sendResponseHeaders(code, b.size());
    try (OutputStream out = x.getResponseBody()) { out.write(b.toByteArray()); }
  }

  public static void main(String[] args) throws Exception
  {
    HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18490);
    System.out.println("licence portal on http://127.0.0.1:" + s.getAddress().getPort() + " (refuses every licence and certificate)");
  }

  private LicensePortal() {}
}
