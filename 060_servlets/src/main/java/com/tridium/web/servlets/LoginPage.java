/*
 * Renders one HTML form used by both login steps. The caller supplies the form action, a username
 * to prefill, and whether to ask for the password; that flag also picks the post or get method and
 * the button's lexicon key. All page text comes from the "web" lexicon and is HTML-encoded. The
 * response is marked never-cache, and the cause of an earlier failed login is read from an
 * existing session, if there is one.
 */
package com.tridium.web.servlets;

import com.tridium.authn.LoginFailureCause;

import java.io.IOException;
import java.io.PrintWriter;

import javax.baja.util.Lexicon;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.encoder.Encode;

/**
 * Writes the login pages: a form of the given fields, with the cause of a
 * failed login when the session holds one ("loginFailureCause").
 */
final class LoginPage
{
  /**
   * LoginServlet calls this with "j_security_check" and password true; PreloginServlet calls it
   * with "login" and password false, giving a get form that carries only j_username.
   */
  static void write(HttpServletRequest req, HttpServletResponse resp, String action, String username, boolean password)
    throws IOException
  {
    Lexicon lex = Lexicon.make("web");
    resp.setContentType("text/html;charset=UTF-8");
    com.tridium.web.HttpHeaderUtil.neverCache(resp);
    PrintWriter out = resp.getWriter();
    out.println("<!DOCTYPE html><html><head><title>" + Encode.forHtml(lex.getText("login.title")) + "</title>");
    out.println("<link rel='stylesheet' href='" + Encode.forHtmlAttribute(req.getContextPath()) + "/login/login.css'></head><body>");
    // getSession(false) means that showing the page never creates a session.
    HttpSession session = req.getSession(false);
    Object cause = session == null ? null : session.getAttribute("loginFailureCause");
    // Only a LoginFailureCause adds the error paragraph, using its own lexicon key; any other
    // attribute value is ignored.
    if (cause instanceof LoginFailureCause)
      out.println("<p class='error'>" + Encode.forHtml(lex.getText(((LoginFailureCause)cause).getLexiconKey())) + "</p>");
    out.println("<form method='" + (password ? "post" : "get") + "' action='" + action + "'>");
    // A null username becomes an empty value, and the field name j_username is the parameter that
    // both login servlets read.
    out.println("<label>" + Encode.forHtml(lex.getText("login.username")) + " <input name='j_username' value='"
      + Encode.forHtmlAttribute(username == null ? "" : username) + "'></label>");
    if (password)
      out.println("<label>" + Encode.forHtml(lex.getText("login.password")) + " <input type='password' name='j_password'></label>");
    out.println("<button type='submit'>" + Encode.forHtml(lex.getText(password ? "login.submit" : "login.next")) + "</button>");
    out.println("</form></body></html>");
  }

  /**
   * The private constructor means the class is used only through its static method.
   */
  private LoginPage() {}
}
