// Stand-in for the host framework: a servlet that the web server serves to clients that have not logged in.
package javax.baja.web.servlets;

import javax.servlet.http.HttpServlet;

public abstract class UnauthenticatedServlet extends HttpServlet
{
}
