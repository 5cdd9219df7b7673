// Stand-in for the host framework: the web server's /ord?<ord>, which serves the file an ord resolves to as an attachment.
package com.tridium.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OrdServlet extends HttpServlet
{
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    String ord = req.getQueryString() == null ? "" : java.net.URLDecoder.decode(req.getQueryString().replace("+", "%2B"), StandardCharsets.UTF_8);
    Object target;
    try { target = ord.isEmpty() ? null : BOrd.make(ord).get(); }
    catch (RuntimeException e) { target = null; }
    if (!(target instanceof BIFile) || ((BIFile)target).isDirectory()) { resp.sendError(HttpServletResponse.SC_NOT_FOUND); return; }
    BIFile file = (BIFile)target;
    byte[] bytes = file.read();
    resp.setContentType(file.getMimeType());
    resp.setHeader("Content-Disposition", "attachment; filename=\"" + file.getFileName().replaceAll("[\"\\r\\n]", "_") + "\"");
    resp.setContentLength(bytes.length);
    resp.getOutputStream().write(bytes);
  }
}
