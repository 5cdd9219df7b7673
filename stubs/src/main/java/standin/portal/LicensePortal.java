// Stand-in for the vendor's licence and certificate portal: XML over HTTP on this machine, serving the files of a folder.
package standin.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

/**
 * Serves {@code /ws/license/api31/*}. Its folder holds {@code *.license} files (a {@code <license vendor=.. hostId=..>}
 * element) and {@code *.certificate} files (a {@code <certificate vendor=.. hostId=..>} element), read at each request.
 * Usage: {@code java standin.portal.LicensePortal <folder> [port]}; then {@code -Dportal.host=http://127.0.0.1:<port>}.
 */
public final class LicensePortal
{
  public static HttpServer start(File folder, int port) throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/ws/license/api31/", x -> { try { answer(folder, x); } catch (Exception e) { reply(x, 500, new XElem("error").addAttr("msg", String.valueOf(e))); } });
    server.start();
    return server;
  }

  private static void answer(File folder, HttpExchange x) throws Exception
  {
    String op = x.getRequestURI().getPath().substring("/ws/license/api31/".length());
    XElem req = "POST".equals(x.getRequestMethod()) ? XParser.make(x.getRequestBody()).parse() : new XElem("req");
    XElem params = req.elem("params") == null ? new XElem("params") : req.elem("params");
    XElem resp = new XElem("resp");
    List<XElem> found = new ArrayList<>();
    switch (op)
    {
      case "ping": break;
      case "getByHostId":
        found = select(folder, "license", "hostId", Set.of(params.get("hostId", "")));
        if (found.isEmpty()) resp.addContent(new XElem("failed").addAttr("cause", "No license found."));
        break;
      case "getCertsByHostId":
        found = select(folder, "certificate", "hostId", Set.of(params.get("hostId", "")));
        break;
      case "getCertByVendor":
        found = select(folder, "certificate", "vendor", Set.of(params.get("vendor", "")));
        break;
      case "getCertsForVendors":
        Set<String> vendors = new HashSet<>();
        for (XElem v : params.elems("vendor")) vendors.add(v.get("name", ""));
        found = select(folder, "certificate", "vendor", vendors);
        break;
      case "getUpdates":
        // each summary names a vendor and a host id: the files of both that the portal holds are the updates
        for (XElem s : req.elems())
          for (String kind : new String[] { "license", "certificate" })
            for (XElem e : select(folder, kind, "vendor", Set.of(s.get("vendor", ""))))
              if (e.get("hostId", "").equals(s.get("hostId", e.get("hostId", "")))) found.add(e);
        break;
      default:
        reply(x, 404, new XElem("error").addAttr("msg", "Unknown request " + op));
        return;
    }
    if (found.isEmpty() && op.startsWith("getCert")) resp.addContent(new XElem("error").addAttr("msg", "No certificate found."));
    for (XElem e : found) resp.addContent(e);
    reply(x, 200, resp);
  }

  private static List<XElem> select(File folder, String kind, String attr, Set<String> values) throws Exception
  {
    List<XElem> l = new ArrayList<>();
    File[] files = folder.listFiles((d, n) -> n.endsWith("." + kind));
    if (files != null)
      for (File f : files)
      {
        XElem e = XParser.make(f).parse();
        if (e.name().equals(kind) && values.contains(e.get(attr, ""))) l.add(e);
      }
    return l;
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
    HttpServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18490);
    System.out.println("licence portal on http://127.0.0.1:" + s.getAddress().getPort() + " serving " + args[0]);
  }

  private LicensePortal() {}
}
