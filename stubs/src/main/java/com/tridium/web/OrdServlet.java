// Stand-in for the host framework: the web server's /ord?<ord>, which serves the export file or the station's file an ord resolves to as an attachment.
package com.tridium.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.Sys;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OrdServlet extends HttpServlet
{
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    Object target;
    try
    {
      BOrd ord = BOrd.make(req.getQueryString() == null ? "" : java.net.URLDecoder.decode(req.getQueryString().replace("+", "%2B"), StandardCharsets.UTF_8));
      target = ord.isNull() ? null : ord.get();
      if (target instanceof BIFile && !served(ord, (BIFile)target)) target = null;
    }
    catch (RuntimeException e) { target = null; }
    if (!(target instanceof BIFile) || ((BIFile)target).isDirectory()) { resp.sendError(HttpServletResponse.SC_NOT_FOUND); return; }
    BIFile file = (BIFile)target;
    byte[] bytes = file.read();
    resp.setContentType(file.getMimeType());
    resp.setHeader("Content-Disposition", "attachment; filename=\"" + file.getFileName().replaceAll("[\"\\r\\n]", "_") + "\"");
    resp.setContentLength(bytes.length);
    resp.getOutputStream().write(bytes);
  }

  /** Only the export files and the station's own files are served. */
  private static boolean served(BOrd ord, BIFile file)
  {
    OrdQuery[] q = ord.parse();
    if (q[q.length - 1].getScheme().equals("export")) return true;
    Path home = Sys.getStationHome().toPath().toAbsolutePath().normalize();
    return BFileSystem.toFile(file.getFilePath()).toPath().toAbsolutePath().normalize().startsWith(home);
  }
}
