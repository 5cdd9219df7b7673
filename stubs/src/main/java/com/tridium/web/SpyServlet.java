// Stand-in for the host framework: serves the spy pages, /spy/<name>/<name>…, from Spy.ROOT; a spy: link in a page goes to its /spy/ address.
package com.tridium.web;

import java.io.IOException;
import java.io.StringWriter;

import javax.baja.spy.Spy;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SpyServlet extends HttpServlet
{
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    Spy spy = Spy.ROOT;
    String path = req.getPathInfo() == null ? "" : req.getPathInfo();
    for (String name : path.split("/"))
    {
      if (name.isEmpty()) continue;
      spy = spy instanceof SpyDir ? ((SpyDir)spy).find(name) : null;
      if (spy == null) { resp.sendError(404); return; }
    }
    resp.setContentType("text/html;charset=UTF-8");
    StringWriter page = new StringWriter();
    SpyWriter out = new SpyWriter(page);
    out.w("<html><body>\n");
    try { spy.write(out); }
    catch (Exception e) { out.w("<pre>").safe(e.toString()).w("</pre>"); }
    out.w("</body></html>\n");
    out.flush();
    // a spy: ord linked in the page is written as its /spy/ address
    resp.getWriter().write(page.toString().replaceAll("(href=['\"])spy:/", "$1/spy/"));
  }
}
