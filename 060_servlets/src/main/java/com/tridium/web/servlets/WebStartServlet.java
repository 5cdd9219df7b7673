/*
 * Serves the /webstart endpoints that let a client start the desktop application from a browser.
 * These include generated JNLP descriptors, one-line .nwl launcher files, localized download
 * pages, brand icons, the launcher installer, JxBrowser extension descriptors and a Properties
 * block of start-up parameters. doGet routes on the exact request URI, and every route except
 * webstartparams is gated on two things: the ui.wb license flag cached in init and the web start
 * enabled flag read per request. Shared static state ties the pieces together: the cached web
 * service, a timestamp that drives Last-Modified and 304 answers, the lazily loaded JxBrowser
 * descriptor files, and the JnlpOptions singleton holding VM and brand options. The static helpers
 * matchDeferredAuthRequest and isJxBrowserJarRequest let other code decide which of these URIs may
 * be served before authentication.
 */
package com.tridium.web.servlets;

import com.tridium.net.HttpUtil;
import com.tridium.sys.license.Brand;
import com.tridium.web.HttpHeaderUtil;
import com.tridium.web.Template;
import com.tridium.web.WebUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.baja.file.BFileScheme;
import javax.baja.file.BIDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.FilePath;
import javax.baja.file.types.text.BJnlpFile;
import javax.baja.io.HtmlWriter;
import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.license.LicenseDatabaseException;
import javax.baja.naming.BLocalScheme;
import javax.baja.naming.BModuleScheme;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BFacets;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.web.BWebService;
import javax.baja.web.BWebStartConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet generates the JNLP file to launch the web start application.
 */
public class WebStartServlet
    extends HttpServlet
{
/*- Definitions ------------------------------------------------------------ */

  private static final long serialVersionUID = 660487880350748821L;

  /**
   * Static so the nested JnlpOptions class can log its load failures to the same "web.webstart"
   * logger.
   */
  static Logger log = Logger.getLogger("web.webstart");

  /**
   * Caches the web service in the static field and reads the license flag once, so a later license
   * change is not seen until the servlet is initialized again.
   */
  @Override
  public void init(ServletConfig config)
    throws ServletException
  {
    super.init(config);

    webService = (BWebService) Sys.getService(BWebService.TYPE);

    try
    {
      // If the feature is not licensed or the license database fails, the exception is swallowed
      // and licenseWb keeps its default false, so every route except webstartparams answers 403.
      Feature feature = webService.getLicenseFeature();
      this.licenseWb = feature.getb("ui.wb", false);
    }
    catch (FeatureNotLicensedException | LicenseDatabaseException e) {}
  }


/*- Methods ---------------------------------------------------------------- */

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // getRequestURI holds the path without the query string, so "/webstart/jnlp?x=1" still matches
    // the exact "/webstart/jnlp" test below.
    String uri = request.getRequestURI();
    // Read on every request so that toggling web start in the config takes effect without
    // reinitializing the servlet.
    boolean isEnabled = getWebStartConfig().getWebStartEnabled();
    
    // Handled before the general gate so the client gets a localized text body explaining the
    // refusal instead of a bare error page.
    if ("/webstart/webstartparams".equals(uri))
    {
      // We still need to allow this if the user is not licensed for Workbench - we need to provide an error message
      if (!isEnabled)
      {
        // Disabled is checked first, so when web start is both disabled and unlicensed the client
        // sees the notEnabled message.
        sendStatusWithMessage(request, response, 403, "webStart.notEnabled");
      }
      else if (!licenseWb)
      {
        sendStatusWithMessage(request, response, 403, "webStart.notLicensed");
      }
      else
      {
        getInitialWebStartParameters(request, response);
      }
      return;
    }
    else if (!licenseWb || !isEnabled)
    {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    // Exact matches and prefix matches are mixed, so a new route whose URI starts with an existing
    // prefix must be placed before that prefix test.
    if ("/webstart/jnlp".equals(uri))
    {
      generateJnlpDownloadPage(request, response);
    }
    else if ("/webstart/jnlp_download".equals(uri))
    {
      getJnlpRedirectForHost(request, response);
    }
    else if ("/webstart/nwl_download".equals(uri))
    {
      getWbliteRedirectForHost(request, response);
    }
    else if (uri.startsWith("/webstart/jnlp_redirect/"))
    {
      // The station-named redirect target and the fixed wbwebstart.jnlp URI produce the same
      // descriptor; the name after the prefix is not examined here.
      generateJnlpForWebStartApp(request, response);
    }
    else if ("/webstart/wbwebstart.jnlp".equals(uri))
    {
      generateJnlpForWebStartApp(request, response);
    }
    else if (uri.startsWith("/webstart/nwl_redirect/"))
    {
      generateWbLiteFileForWebStartApp(request, response);
    }
    else if ("/webstart/shortcut-icon".equals(uri))
    {
      getShortcutIcon(response);
    }
    else if ("/webstart/app-icon".equals(uri))
    {
      getBrandAppIcon(response);
    }
    else if ("/webstart/nwl".equals(uri) || "/webstart/launcher.nwl".equals(uri))
    {
      generateWbLiteDownloadPage(request, response);
    }
    else if (uri.equals("/webstart/NiagaraWebLauncher.msi"))
    {
      // Sends the Niagara Web Launcher installer, or a redirect to its location
      try
      {
        String downloadLink = getNWLInstallLink(request);
        // The "file:/" prefix is produced by getNWLInstallLink only when the installer directory
        // system property is set.
        if (downloadLink.startsWith("file:/"))
        {
          // This condition will only be hit if a user has specified a local directory where Niagara-Web-Launcher-installer can be found
          BIFile niagaraWebLauncherInstaller = (BIFile) BOrd.make(downloadLink).resolve().get();
          sendFile(response, niagaraWebLauncherInstaller);
        }
        else
        {
          response.sendRedirect(getNWLInstallLink(request));
        }
      }
      catch (Exception e)
      {
        log.log(Level.FINE, "Cannot obtain Niagara Web Launcher executable", e);
        // Any failure, including a bad local ord or a failed send, falls back to a redirect to a
        // fixed external site.
        response.sendRedirect("https://www.launcher-portal.example");
      }
    }
    else if (uri.startsWith(JX_BROWSER_JNLP_URI_PREFIX))
    {
      // The descriptor name after the prefix must match one of the three loaded JxBrowser JNLP
      // files, otherwise getJxBrowserJnlpFile answers 404.
      getJxBrowserJnlpFile(response, uri);
    }
    else
    {
      // Any other /webstart URI that reaches this servlet is reported as not found.
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
  }
  
  /**
   * Builds the installer location from a base and a file name chosen by the client platform. With
   * no property set and a User-Agent lacking "Win64", the result is DEFAULT_NWL_DOWNLOAD_URL +
   * "/NiagaraWebLauncher-x86.msi".
   */
  private String getNWLInstallLink(HttpServletRequest request)
  {
    // Retrieve the correct URL, either from a local directory, or from the default download site
    // The property has to be set when launching the station JVM, i.e.
    // -Dniagara.webLauncher.installer.downloadURL=/home/myUser/niagara-web-launcher-installer/target/niagara-web-launcher-installer
    String nwlDownloadURL = AccessController.doPrivileged((PrivilegedAction<String>) ()
      -> System.getProperty("niagara.webLauncher.installer.downloadURL"));
    if (nwlDownloadURL == null)
    {
      nwlDownloadURL = DEFAULT_NWL_DOWNLOAD_URL;
    }
    else
    {
      // Prefixing with "file:/" is what lets doGet tell a local installer directory apart from the
      // remote default.
      nwlDownloadURL = "file:/" + nwlDownloadURL;
    }

    // Set the URL to point at the resulting location of the installer
        String userAgent = request.getHeader("user-agent");
    String link;
    // Check the user agent for Win64
    if (userAgent.indexOf("Win64") > -1)
    {
      link = nwlDownloadURL + "/NiagaraWebLauncher.msi"; // 64-bit
    }
    else
    {
      link = nwlDownloadURL +  "/NiagaraWebLauncher-x86.msi"; // 32-bit
    }
    return link;
  }

  /**
   * Looks up lexKey in the "web" lexicon in the request's locale and writes it as the plain body
   * with the given status. Closing the writer commits the response, so nothing can be added
   * afterwards.
   */
  private void sendStatusWithMessage(HttpServletRequest request, HttpServletResponse response, int sc, String lexKey) throws IOException
  {
    Lexicon lex = Lexicon.make("web", new WebStartJnlpContext(request));
    String txt = lex.get(lexKey);

    response.setStatus(sc);
    PrintWriter pw = response.getWriter();
    pw.write(txt);
    pw.close();
  }

  /**
   * Redirects the browser to the station-named JNLP URI and keeps the query string, so a path=
   * parameter reaches generateJnlpForWebStartApp. For station "demo" and query "path=x", the
   * target is "/webstart/jnlp_redirect/demo.jnlp?path=x" before WebUtil.getRedirect adjusts it.
   */
  public void getJnlpRedirectForHost(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    String redirect = getStationRedirectPath();

    String query = request.getQueryString();
    if (query != null)
    {
      redirect = redirect + "?" + query;
    }

    // Content type is set ahead of the redirect, matching the type of the descriptor the redirect
    // leads to.
    response.setContentType("application/x-java-jnlp-file");

    response.sendRedirect(WebUtil.getRedirect(request, redirect));
  }

  /**
   * Same as getJnlpRedirectForHost but for the .nwl launcher file, with the query string carried
   * along the same way.
   */
  public void getWbliteRedirectForHost(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    String redirect = getWbLiteStationRedirectPath();
    String query = request.getQueryString();
    if (query != null)
    {
      redirect = redirect + "?" + query;
    }

    response.setContentType("application/x-niagara-weblauncher");
    response.sendRedirect(WebUtil.getRedirect(request, redirect));
  }

  /**
   * Station name is embedded as-is; matchDeferredAuthRequest only accepts the result when the name
   * has no whitespace, slash, backslash or dot.
   */
  public static String getStationRedirectPath()
  {
    return "/webstart/jnlp_redirect/" + Sys.getStation().getStationName() + ".jnlp";
  }

  public static String getWbLiteStationRedirectPath()
  {
    return "/webstart/nwl_redirect/" + Sys.getStation().getStationName() + ".nwl";
  }

  private String getCodeBaseHref(HttpServletRequest request)
  {
    StringBuilder sb = new StringBuilder();

    String scheme = request.getScheme();
    int port = request.getServerPort();

    sb.append(scheme).append("://");
    sb.append(request.getServerName());
    if (((scheme.equalsIgnoreCase("https") && (port != 443)) || 
      (scheme.equalsIgnoreCase("http") && (port != 80))))
    {
      sb.append(':').append(port);
    }

    return sb.toString();
  }

  /**
   * Relative href resolved against the codebase, so a relaunch always refetches the fixed
   * wbwebstart.jnlp URI even when the first download came through a jnlp_redirect URI.
   */
  private String getJnlpHref()
  {
    return "webstart/wbwebstart.jnlp";
  }

  /**
   * The jar name carries the module version of WbServlet, giving "/wb/wbapplet-<version>.jar", so
   * a module upgrade changes the URL the client downloads.
   */
  public static String getAppletHref()
  {
    String appletVersion = BModule.getClassVersion(WbServlet.class).toString();
    return "/wb/wbapplet-" + appletVersion + ".jar";
  }
  
  /**
   * Writes the JNLP XML by hand. In order: it answers a conditional request, then writes the
   * information, security, resources and application-desc sections, then sets cookies, cache
   * headers and content type.
   */
  public void generateJnlpForWebStartApp(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // The encoding has to be set before the writer is obtained
    response.setCharacterEncoding("UTF-8");
    try (HtmlWriter out = new HtmlWriter(response.getWriter()))
    {
      // Truncated to whole seconds because HTTP date headers carry no milliseconds; for example, a
      // timestamp of 1234567 ms becomes 1234000 ms and can compare equal to the header value sent
      // back.
      long lastMod = getJnlpModificationDate();
      long ifMod = request.getDateHeader("If-Modified-Since");

      // Check for the query string here too. Don't allow a 304 if there is a query string.
      if ((request.getQueryString() == null) && (ifMod != -1) && (lastMod <= ifMod))
      {
        response.sendError(HttpServletResponse.SC_NOT_MODIFIED);
        return;
      }
      
      // Options are loaded once per JVM by the singleton; brand values can be refreshed by
      // getInitialWebStartParameters.
      JnlpOptions opts = JnlpOptions.instance();
      String vmArgs = opts.getJavaVmOptions();

      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

      out.write("<jnlp spec=\"7.0+\" codebase=\"" + getCodeBaseHref(request) + "\" href=\""
        + getJnlpHref()
        + "\">\n");

      out.write("  <information>\n");
      // Title and submenu text come from BFormat patterns in the web start config, filled from
      // ShortcutFormatValues ($server, $station, $app, $vendor).
      out.write("    <title>" + getTitle(request) + "</title>\n");
      out.write("    <vendor>" + getVendor() + "</vendor>\n");
      out.write("    <icon href=\"webstart/shortcut-icon\" />\n");
      // The shortcut element is emitted only when at least one kind of shortcut is enabled; each
      // child element depends on its own flag.
      if (createMenuShortcut() || createDesktopShortcut())
      {
        out.write("    <shortcut online=\"true\" install=\"false\">\n");
        if (createMenuShortcut())
        {
          out.write("      <menu submenu=\"" + getSubMenuText(request) + "\" />\n");
        }
        if (createDesktopShortcut())
        {
          out.write("      <desktop />\n");
        }
        out.write("    </shortcut>\n");
      }

      out.write("  </information>\n");

      out.write("  <security>\n");
      out.write("    <all-permissions/>\n");
      out.write("  </security>\n");

      out.write("  <resources>\n");
      out.write("    <java version=\"1.8+\" href=\"http://java.sun.com/products/autodl/j2se\"");
      // vmArgs comes from webstart.java.options in nre.properties; the attribute is omitted when
      // that key or file is absent.
      if (vmArgs != null)
      {
        out.write(" java-vm-args=\"" + vmArgs + "\"");
      }
      out.write(" />\n");

      out.write("    <jar href=\"" + getAppletHref() + "\" main=\"true\"/>\n");
      // The JxBrowser extensions are added only when JxBrowser is not disabled and jars are
      // available locally or from the cloud; the cloud descriptor is chosen whenever
      // useCloudJxJars returns true.
      if (!WbServlet.disableJxBrowser)
      {
        boolean useLocalJxJars = WbServlet.hasLocalJxJars();
        boolean useCloudJxJars = WbServlet.useCloudJxJars(useLocalJxJars);
        if (useLocalJxJars || useCloudJxJars)
        {
          // Must run before getFileName is called on the static descriptor fields, which stay null
          // until loaded.
          ensureJxBrowserJnlpFilesLoaded();
          out.w(String.format(
            "    <extension name=\"JxBrowser\" href=\"/webstart/jxbrowser/jnlp/%s\" />\n"
              + "    <extension name=\"JxBrowserLicense\" href=\"/webstart/jxbrowser/jnlp/jxbrowser-license.jnlp\" />\n",
            useCloudJxJars ? jxbrowserCloudJnlp.getFileName() : jxbrowserLocalJnlp.getFileName()
          ));
        }
      }
      out.write("  </resources>\n");

      out.write("  <application-desc main-class=\"WbWebStartApp\">\n");
      // Arguments come from getArguments: a Base64-encoded "-title" and, when a brand app icon
      // exists, "-icon".
      for (Iterator<String> it = getArguments(); it.hasNext();)
      {
        out.write("    <argument>" + it.next() + "</argument>\n");
      }
      out.write("  </application-desc>\n");

      out.write("  <update check=\"always\" policy=\"always\"/>\n");

      out.write("</jnlp>\n");

      // Turns any path= query value into a session cookie sent with the response.
      setJnlpCookies(request, response);

      // Need to prevent caching of the JNLP file if there is a query string.
      if (request.getQueryString() != null)
      {
        HttpHeaderUtil.neverCache(response);
      }

      // Uses the same second-rounded value as the 304 comparison above, so a client echoing it
      // back gets a 304 until the config changes.
      response.setDateHeader("Last-Modified", getJnlpModificationDate());
      response.setContentType("application/x-java-jnlp-file");
      response.setStatus(HttpServletResponse.SC_OK);
    }
  }
  
  public void generateWbLiteFileForWebStartApp(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // The encoding has to be set before the writer is obtained
    response.setCharacterEncoding("UTF-8");
    try (HtmlWriter out = new HtmlWriter(response.getWriter()))
    {
      long lastMod = getJnlpModificationDate();
      long ifMod = request.getDateHeader("If-Modified-Since");

      // Check for the query string here too. Don't allow a 304 if there is a query string.
      if ((request.getQueryString() == null) && (ifMod != -1) && (lastMod <= ifMod))
      {
        response.sendError(HttpServletResponse.SC_NOT_MODIFIED);
        return;
      }
      
      JnlpOptions opts = JnlpOptions.instance();
      opts.getJavaVmOptions();

      out.write("host=" + getCodeBaseHref(request));
      out.write("\n");

      // Need to prevent caching of the NWL file if there is a query string.
      if (request.getQueryString() != null)
      {
        HttpHeaderUtil.neverCache(response);
      }

      response.setDateHeader("Last-Modified", getJnlpModificationDate());
      response.setContentType("application/x-niagara-weblauncher");
      response.setStatus(HttpServletResponse.SC_OK);
    }
  }

  /**
   * Second-resolution version of jnlpTimestamp shared by both descriptor generators for
   * Last-Modified and If-Modified-Since checks.
   */
  private static long getJnlpModificationDate()
  {
    return (jnlpTimestamp / 1000L) * 1000L;
  }

  /**
   * Static so config code can call it without a servlet instance; the new timestamp makes the next
   * conditional request get the full descriptor instead of 304.
   */
  public static void onWebStartConfigChanged()
  {
    jnlpTimestamp = System.currentTimeMillis();
  }

  private boolean createMenuShortcut()
  {
    return getWebStartConfig().getCreateStartMenuShortcut();
  }

  private boolean createDesktopShortcut()
  {
    return getWebStartConfig().getCreateDesktopShortcut();
  }

  /**
   * Formats the configured folder name pattern against per-request values; see
   * ShortcutFormatValues for the variables.
   */
  private String getSubMenuText(HttpServletRequest request)
  {
    BFormat fmt = getWebStartConfig().getShortcutFolderName();
    return fmt.format(new ShortcutFormatValues(request));
  }

  private String getTitle(HttpServletRequest request)
  {
    BFormat fmt = getWebStartConfig().getAppTitle();
    return fmt.format(new ShortcutFormatValues(request));
  }

  private String getVendor()
  {
    return JnlpOptions.instance().getBrandVendor();
  }

  /**
   * Builds the application arguments. A title "Demo" becomes "-title RGVtbw==", and "-icon" is
   * appended only when brand.properties defined webstart.icon.
   */
  private Iterator<String> getArguments()
    throws IOException
  {
    JnlpOptions opts = JnlpOptions.instance();
    ArrayList<String> args = new ArrayList<String>();

    args.add("-title " + encodeArgumentText(opts.getAppTitle()));
    if (opts.hasBrandAppIcon())
    {
      args.add("-icon");
    }

    return args.iterator();
  }

  /**
   * UTF-8 bytes then standard Base64, so titles with markup or non-ASCII characters reach the
   * client as plain Base64 alphabet text inside the XML argument element.
   */
  private static String encodeArgumentText(String arg)
    throws IOException
  {
    byte[] bs = arg.getBytes("UTF-8");
    return Base64.getEncoder().encodeToString(bs);
  }

  /**
   * Splits the query on "&" and, for each parameter starting with "path=", URL-decodes the rest
   * into a cookie. For example, "path=station%3A%7C" yields cookie value "station:|". Every
   * matching parameter adds its own cookie with the same name.
   */
  private void setJnlpCookies(HttpServletRequest request, HttpServletResponse response)
  {
    String query = request.getQueryString();
    if (query != null)
    {
      StringTokenizer args = new StringTokenizer(query, "&");
      while (args.hasMoreTokens())
      {
        String arg = args.nextToken();
        if (arg.startsWith(PATH_QUERY_PREFIX))
        {
          String path;
          try
          {
            path = URLDecoder.decode(
              arg.substring(PATH_QUERY_PREFIX.length()), "UTF-8");
            Cookie cookie = new Cookie(INITIAL_PATH_COOKIE_NAME, path);
            // Max age -1 makes it a session cookie, and path "/" sends it with every request to
            // this host.
            cookie.setMaxAge(-1);
            cookie.setPath("/");
            response.addCookie(cookie);
          }
          catch (UnsupportedEncodingException e)
          {
            // UTF-8 is a charset every JVM supports, so this branch is not expected to run.
            e.printStackTrace();  	
          }
        
        }
      }
    }
  }

  /**
   * no-store keeps clients from holding an old icon after the brand shortcut icon setting changes.
   */
  private void getShortcutIcon(HttpServletResponse resp)
    throws IOException, ServletException
  {
    resp.addHeader("Cache-Control", "no-cache, no-store");
    sendImageFile(JnlpOptions.instance().getShortcutIconOrd(), resp);
  }

  private void getBrandAppIcon(HttpServletResponse resp)
    throws IOException, ServletException
  {
    // A 404 here means brand.properties had no webstart.icon entry when options were last loaded.
    JnlpOptions opts = JnlpOptions.instance();
    if (!opts.hasBrandAppIcon())
    {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    resp.addHeader("Cache-Control", "no-cache, no-store");
    sendImageFile(opts.getBrandAppIconOrd(), resp);
  }

  /**
   * Attempt to send the specified image file to the response stream. Allowed
   * image file locations are <ul> <li>files in a module</li> <li>files directly
   * under {@code <sys-home>/workbench/webstart} - no sub-directories</li> </ul>
   * 
   * @param str
   *            A configuration string value that should be an ord. Returns a
   *            404 code if no image file could be found at the specified ord.
   */
  private void sendImageFile(String str, HttpServletResponse resp)
    throws IOException, ServletException
  {
    // Normalizes and parses the configured ord; a null ord skips straight to the 404 at the end.
    BOrd ord = BOrd.make(str).normalize();
    if (!ord.isNull())
    {
      boolean hasModuleQuery = false;
      boolean hasRemoteQuery = false;
      boolean hasUnexpectedQuery = false;
      boolean hasValidFileQuery = false;

      OrdQuery[] queries = ord.parse();
      for (OrdQuery query : queries)
      {
        if (BModuleScheme.INSTANCE.getId().equals(query.getScheme()))
        {
          hasModuleQuery = true;
        }
        else if (BFileScheme.INSTANCE.getId().equals(query.getScheme()))
        {
          FilePath path = (FilePath) query;
          if (isValidImageDirectory(path))
          {
            hasValidFileQuery = true;
          }
          else if (log.isLoggable(Level.FINE))
          {
            log.fine("Forbidden file path for web start brand image: " + path);
          }
        }
        else if (query.isHost())
        {
          // A local host query is tolerated; any other host query marks the ord as remote and
          // blocks it.
          if (!BLocalScheme.INSTANCE.getId().equals(query.getScheme()))
          {
            hasRemoteQuery = true;
          }
        }
        else
        {
          hasUnexpectedQuery = true;
        }
      }

      if ((hasModuleQuery || hasValidFileQuery) && !hasRemoteQuery && !hasUnexpectedQuery)
      {
        // Resolution applies the remaining checks (not a directory, image MIME type); a null
        // result also ends in 404.
        BIFile file = resolveImageFile(ord);
        if (file != null)
        {
          sendFile(resp, file);
          return;
        }
      }
    }

    // Return of 404 code for any invalid or unsupported queries.
    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
  }

  /**
   * Streams a Baja file to the response with the file's MIME type. The copy runs privileged so
   * station file access does not depend on the caller's permissions. Copy failures are logged at
   * FINE and answered with 500, and a failure while sending that error is ignored.
   */
  private void sendFile(HttpServletResponse resp, final BIFile file)
    throws IOException, ServletException
  {
    try
    {
      resp.setContentType(file.getMimeType());
      // the file is piped within a privileged block
      AccessController.doPrivileged(new PrivilegedExceptionAction<Void>()
      {

        @Override
        public Void run()
        {
          // try-with-resources closes both the file stream and the response output stream once the
          // pipe finishes or fails.
          try (InputStream in = file.getInputStream(); 
            OutputStream out = resp.getOutputStream();)
          {
            BajaFileUtil.pipe(in, out);
          }
          catch (Exception e)
          {
            try
            {
              if (log.isLoggable(Level.FINE))
              {
                log.log(Level.FINE, "Failed to send web start image", e);
              }

              // It's possible the image wasn't found for some reason. Return
              // of 500 code in that case.
              resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            catch (Exception ignore)
            {

            }
          }
          return null;
        }

      });
    }
    catch (PrivilegedActionException e)
    {
      // run catches all its exceptions, so this only handles what AccessController wraps; WebUtil
      // decides how it is rethrown.
      WebUtil.handleServletPrivilegedException(e);
    }

  }

  /**
   * Returns null, which the caller turns into a 404, for a directory, a non-image MIME type, an
   * unresolvable ord, or any other error such as the target not being a file.
   */
  private BIFile resolveImageFile(BOrd ord)
  {
    try
    {
      BIFile file = (BIFile) ord.resolve().get();
      if (file.isDirectory() || !isValidImageFileType(file))
      {
        return null;
      }

      return file;
    }
    catch (UnresolvedException e)
    {
      if (log.isLoggable(Level.FINE))
      {
        log.fine("Could not resolve brand image ord for web start: " + ord.toDebugString());
      }
      return null;
    }
    catch (Exception e)
    {
      if (log.isLoggable(Level.FINE))
      {
        log.log(Level.FINE, "Error getting brand image for web start.", e);
      }
      return null;
    }
  }

  private boolean isValidImageDirectory(FilePath path)
  {
    if (path.isSysHomeAbsolute())
    {
      String[] names = path.getNames();
      if (names.length != 3)
      {
        return false;
      }

      if (!"workbench".equals(names[0]))
      {
        return false;
      }

      if (!"webstart".equals(names[1]))
      {
        return false;
      }

      return true;
    }

    return false;
  }

  /**
   * Exact MIME comparison; only GIF, PNG, ICO and JPEG files are sent as images.
   */
  private boolean isValidImageFileType(BIFile file)
  {
    String mimeType = file.getMimeType();
    return "image/gif".equals(mimeType)
        || "image/png".equals(mimeType)
        || "image/x-icon".equals(mimeType)
        || "image/jpeg".equals(mimeType);
  }

  private void getInitialWebStartParameters(HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException
  {
    JnlpOptions.instance().loadBrandOptions();

    res.setContentType("text/plain");
    res.setCharacterEncoding("ISO-8859-1");

    Properties props = new Properties();

    try (OutputStream out = res.getOutputStream())
    {
      // DISPLAY OPTIONS
      // Timeouts
      props.setProperty("httpConnectTimeout", HTTP_CONNECT_TIMEOUT);
      // Timeout values are strings read once from system properties at class load, defaulting to
      // "60000".
      props.setProperty("defaultReadTimeout", DEFAULT_READ_TIMEOUT);

      // Client-side browsers
      props.setProperty("browserFileExts", BROWSER_FILE_EXTS);

      // Logo
      String logo = WebUtil.getLogo(webService);
      if (logo != null)
      {
        // The logo is sent as the logo ord string with an "ord?" prefix.
        props.setProperty("logo", "ord?" + logo);
      }

      // JxBrowser options
      if (useJxBrowser())
      {
        // jxbrowserEnabled is only written when true; an absent key is how the client sees it as
        // off.
        props.setProperty("jxbrowserEnabled", "true");
        props.setProperty("jxbrowserLogLevel", JX_BROWSER_LOG_LEVEL);
      }

      // WEBSTART
      JnlpOptions options = JnlpOptions.instance();
      String appIconOrd = options.getBrandAppIconOrd();
      props.setProperty("appTitle", options.getAppTitle());
      // Properties rejects null values, so an absent app icon is sent as an empty string.
      props.setProperty("appIcon", appIconOrd != null ? appIconOrd : "");

      // An empty comment still makes store write a comment line followed by a date line before the
      // entries.
      props.store(out, "");
    }

  }

  /**
   * Tells callers whether a URI may be handled before authentication. It accepts exact whitelist
   * entries, station redirect URIs, and the three JxBrowser descriptor names.
   * "/webstart/jnlp_redirect/demo.jnlp" passes, but "/webstart/jnlp_redirect/a.b.jnlp" fails
   * because the name may not contain dots, slashes, backslashes or whitespace.
   */
  public static boolean matchDeferredAuthRequest(String uri)
  {
    // First see if we match one of the straightforward URIs
    for (String s : UNAUTHENTICATED_URI_WHITELIST)
    {
      if (s.equals(uri))
      {
        return true;
      }
    }

    // Check for JNLP station path which is generated based on the current station name
    if (JNLP_REDIRECT_PATTERN.matcher(uri).matches()
      || WBLITE_REDIRECT_PATTERN.matcher(uri).matches())
    {
      return true;
    }
    else if (!WbServlet.disableJxBrowser && uri.startsWith(JX_BROWSER_JNLP_URI_PREFIX))
    {
      String jnlp = uri.substring(JX_BROWSER_JNLP_URI_PREFIX.length());
      // Loads the descriptor files on first use so their names can be compared; this runs even
      // though the caller may never serve the file.
      ensureJxBrowserJnlpFilesLoaded();
      return jxbrowserLocalJnlp.getFileName().equals(jnlp)
        || jxbrowserCloudJnlp.getFileName().equals(jnlp)
        || jxBrowserLicenseJnlp.getFileName().equals(jnlp);
    }
    else
    {
      return false;
    }
  }

  /**
   * Checks if JxBrowser is enabled and that there are local or cloud jars.
   */
  private boolean useJxBrowser()
  {
    if (!WbServlet.disableJxBrowser)
    {
      boolean hasLocalJxJars = WbServlet.hasLocalJxJars();
      return hasLocalJxJars || WbServlet.useCloudJxJars(hasLocalJxJars);
    }
    else
    {
      return false;
    }
  }

  /**
   * True for runtime.jar or a jxbrowser-<optional tag>-<dotted numbers>.jar directly under
   * /wb/bin/ext/jxbrowser/. For example, "jxbrowser-win64-1.2.jar" and "jxbrowser-1.2.jar" match,
   * but "sub/jxbrowser-1.2.jar" does not.
   */
  public static boolean isJxBrowserJarRequest(String uri)
  {
    final String prefix = "/wb/bin/ext/jxbrowser/";

    if (uri.startsWith(prefix))
    {
      String file = uri.substring(prefix.length());
      return "runtime.jar".equals(file) || JX_BROWSER_FILENAME_PATTERN.matcher(file).matches();
    }

    return false;
  }

  /**
   * Generate the Web Start JNLP download page
   */
  private void generateJnlpDownloadPage(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // Lexicon bound to the request locale, so all page text follows the browser's language.
    Lexicon lex = Lexicon.make("web", new WebStartJnlpContext(request));

    // The encoding has to be set before the writer is obtained
    response.setCharacterEncoding("UTF-8");
    try (PrintWriter out = response.getWriter();)
    {
      response.setContentType("text/html");
      Map<String, String> templateParams = new HashMap<>();
      templateParams.put("title", lex.getText("webStart.download.title"));
      // When the web service has a loginCss slot, the processed login CSS template is inlined into
      // the page; otherwise the placeholder is left empty.
      if (webService.get("loginCss") != null)
      {
        templateParams.put("loginCss", Template.process(BOrd.make("module://web/com/tridium/web/rc/loginCssN4.vm")));
      }
      else
      {
        templateParams.put("loginCss", "");
      }
      templateParams.put("downloadMsg", lex.getText("webStart.download.getFile"));
      templateParams.put("getFile", lex.getText("webStart.download.getFileLink"));
      templateParams.put("getJre", lex.getText("webStart.download.getJre"));
      templateParams.put("runFile", lex.getText("webStart.download.runFile"));
      templateParams.put("closeBrowser", lex.getText("webStart.download.closeBrowser"));
      // Fills the "shortcut" template parameter from the current shortcut settings.
      createShortcuts(templateParams, lex);
      BOrd template = BOrd.make("module://web/com/tridium/web/rc/webstartDownloadN4.vm");
      out.print(Template.process(templateParams, template));
    }
  }

  /**
   * Picks one of four texts: both shortcuts, menu only, desktop only, or an empty string when
   * neither is enabled.
   */
  private void createShortcuts(Map<String, String> templateParams, Lexicon lex)
  {
    if (createMenuShortcut() && createDesktopShortcut())
    {
      templateParams.put("shortcut", lex.getText("webStart.download.useShortcut"));
    }
    else if (createMenuShortcut())
    {
      templateParams.put("shortcut", lex.getText("webStart.download.useMenuShortcut"));
    }
    else if (createDesktopShortcut())
    {
      templateParams.put("shortcut", lex.getText("webStart.download.useDesktopShortcut"));
    }
    else
    {
      templateParams.put("shortcut", "");
    }
  }

  /**
   * Generate the Niagara Web Launcher download page
   */
  private void generateWbLiteDownloadPage(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    Lexicon lex = Lexicon.make("web", new WebStartJnlpContext(request));

    // The encoding has to be set before the writer is obtained
    response.setCharacterEncoding("UTF-8");
    try (PrintWriter out = response.getWriter();)
    {
      response.setContentType("text/html");
      Map<String, String> templateParams = new HashMap<>();
      templateParams.put("title", lex.getText("nwl.title"));
      if (webService.get("loginCss") != null)
      {
        templateParams.put("loginCss", Template.process(BOrd.make("module://web/com/tridium/web/rc/loginCssN4.vm")));
      }
      else
      {
        templateParams.put("loginCss", "");
      }
      templateParams.put("downloadMsg", lex.getText("nwl.download.getFile"));
      templateParams.put("getFile", lex.getText("nwl.download.getFileLink"));
      // Points at the installer route in doGet, which streams a local installer or redirects to
      // the download site.
      String externalLink = "/webstart/NiagaraWebLauncher.msi";
      String wbLiteExternalAnchor = "<a id=\"niagara_webLauncherExternalLink\" href=\"" + externalLink + "\">" + lex.getHtmlSafe("nwl.link.installer") + "</a>";
      // HTML-safe lexicon text is used because these pieces are concatenated into markup; the " "
      // argument fills the message's placeholder before the anchor is appended.
      templateParams.put("getNWL", lex.getHtmlSafeText("nwl.download.getNWL", new Object[]{" "}) + wbLiteExternalAnchor); // Adding space
      templateParams.put("runFile", lex.getText("nwl.download.runFile"));
      templateParams.put("closeBrowser", lex.getText("nwl.download.closeBrowser"));
      createShortcuts(templateParams, lex);
      BOrd template = BOrd.make("module://web/com/tridium/web/rc/wbliteDownloadN4.vm");
      out.print(Template.process(templateParams, template));
    }
  }
/*- JnlpOptions Definition ------------------------------------------------------ */

  private static class JnlpOptions
  {
    /**
     * Holder idiom: INSTANCE is built on first call, and JVM class initialization guarantees that
     * happens once and is visible to all threads.
     */
    static JnlpOptions instance()
    {
      return JnlpOptionsHolder.INSTANCE;
    }

    /**
     * These getters synchronize with loadBrandOptions so readers never see a half-reloaded set;
     * vmArgs needs no lock since only the constructor writes it before the holder publishes the
     * instance.
     */
    private synchronized String  getAppTitle()                { return appTitle;    }
    private String  getJavaVmOptions()           { return vmArgs;      }
    private synchronized String  getShortcutIconOrd()         { return shortcutIcon;}
    private synchronized String  getBrandVendor()             { return brandVendor; }
    private synchronized boolean hasBrandAppIcon()
    { return appIcon != null; }
    private synchronized String  getBrandAppIconOrd()
    { return appIcon; }

    /**
     * Fallbacks restored by every loadBrandOptions call before brand.properties is read.
     */
    private final static String DEFAULT_APP_TITLE      = "Niagara Web Start";
    private final static String DEFAULT_SHORTCUT_ICON  = "module://icons/x32/workbench.png";
    private final static String DEFAULT_VENDOR         = "Acme Controls";

    /**
     * A failure in either load is logged and construction still completes, so callers must allow
     * null vmArgs and appIcon.
     */
    private JnlpOptions()
    {
      try
      {
        loadVmOptions();
        loadBrandOptions();
      }
      catch (IOException | ServletException e)
      {
        log.log(Level.WARNING, "Failed to read Web Start JNLP options.", e);
      }
    }

    /**
     * Reads webstart.java.options from etc/nre.properties under the user home, privileged. A
     * missing file or key leaves vmArgs null, and read errors are printed and ignored.
     */
    private void loadVmOptions()
      throws IOException, ServletException
    {
      try
      {
        AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {
          try
          {
            File file = new File(Sys
              .getNiagaraUserHome(), "etc" + File.separator + "nre.properties");
            if (file.exists())
            {
              Properties nreProperties = new Properties();
              try (FileInputStream nreFIS = new FileInputStream(file))
              {
                nreProperties.load(nreFIS);
              }
              vmArgs = nreProperties.getProperty("webstart.java.options", null);
            }
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }

          return null;
        });
      }
      catch (PrivilegedActionException e)
      {
        WebUtil.handleServletPrivilegedException(e);
      }
    }

    /**
     * Resets title, shortcut icon and vendor to defaults, then reads etc/brand.properties under
     * the install home privileged and overrides them. The vendor is taken from webstart.vendor,
     * then the licensed brand id, then brand.id, then DEFAULT_VENDOR.
     */
    private synchronized void loadBrandOptions()
      throws IOException, ServletException
    {
      appTitle    = DEFAULT_APP_TITLE;
      shortcutIcon= DEFAULT_SHORTCUT_ICON;
      brandVendor = DEFAULT_VENDOR;

      try
      {  
        AccessController.doPrivileged(new PrivilegedExceptionAction<Void>()
        {

          @Override
          public Void run()
          {
            // Look in file system for optional brand options.
            try
            {
              File file = new File(Sys.getNiagaraHome(), "etc"
                + File.separator + "brand.properties");
              if (file.exists())
              {
                Properties brandingProperties = new Properties();
                try (FileInputStream brandingFileStream = new FileInputStream(file))
                {
                  brandingProperties.load(brandingFileStream);
                }

                // With no webstart.title, the station name becomes the title; for example, station
                // "demo" gives "demo", and an empty name gives DEFAULT_APP_TITLE.
                String stationName = Sys.getStation().getStationName();
                appTitle = brandingProperties.getProperty("webstart.title",
                  !stationName.equals("") ? stationName : DEFAULT_APP_TITLE);
                shortcutIcon = brandingProperties
                  .getProperty("webstart.shortcut.icon", DEFAULT_SHORTCUT_ICON);
                appIcon = brandingProperties.getProperty("webstart.icon", null);

                // brand vendor (used for shortcut folder), first check for
                // override property in brand file, next check active brand id on
                // license then fall back to the brand id in the brand.properties
                // file
                brandVendor = brandingProperties.getProperty("webstart.vendor", null);
                if (brandVendor == null)
                {
                  try
                  {
                    // A licensing failure is ignored and leaves brandVendor null, so the brand.id
                    // fallback below applies.
                    brandVendor = Brand.getBrandId();
                  }
                  catch (FeatureNotLicensedException
                    | LicenseDatabaseException ignore)
                  {
                    ;
                  }
                  if (brandVendor == null)
                  {
                    brandVendor = brandingProperties.getProperty("brand.id",
                      DEFAULT_VENDOR);
                  }
                }
              }
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
            return null;
          }
        });
      }
      catch (PrivilegedActionException e)
      {
        WebUtil.handleServletPrivilegedException(e);
      }     
    }

    /**
     * Null when nre.properties or its key is absent; the JNLP then omits java-vm-args.
     */
    private String vmArgs;

    private String appTitle;
    private String shortcutIcon;
    /**
     * Null means no brand app icon, which hasBrandAppIcon, getBrandAppIcon and getArguments all
     * test.
     */
    private String appIcon;

    private String brandVendor;

    /**
     * Separate nested class so the options are loaded only when instance() is first called, not
     * when JnlpOptions is loaded.
     */
    private static class JnlpOptionsHolder
    {
      private final static JnlpOptions INSTANCE = new JnlpOptions();
    }
  }

  /**
   * Provides the values that can be used when generating the shortcut name
   * strings. The values are accessed using getters starting with the 'get'
   * prefix. The 'get' prefix is removed and first-char is then lower-cased to
   * obtain the variable name for formatting. For example, the method getServer()
   * is accessed using variable name $server in the corresponding shortcut
   * property string (see {@link BWebStartConfig#getShortcutFolderName()}).
   * <p>
   * <table summary="arguments">
   * <tr>
   * <td width="10%">Variable Name</td>
   * <td>Description</td>
   * </tr>
   * <tr>
   * <td>$server</td>
   * <td>the name of the server initiating the request</td>
   * </tr>
   * <tr>
   * <td>$station</td>
   * <td>the name of the station</td>
   * </tr>
   * <tr>
   * <td>$app</td>
   * <td>the web start application title</td>
   * </tr>
   * <tr>
   * <td>$vendor</td>
   * <td>the brand vendor</td>
   * </tr>
   * </table>
   * 
   */
  public static class ShortcutFormatValues
  {
    /**
     * Server and station are captured at construction from the request; app and vendor are read
     * live from JnlpOptions.
     */
    private final String server;
    private final String station;

    /**
     * Private so only this servlet builds instances. A request without a Host header gets
     * "localhost" as the server.
     */
    private ShortcutFormatValues(HttpServletRequest http)
    {
      String host = http.getHeader("host");

      if (host != null)
      {
        server = HttpUtil.parseHost(host);
      }
      else
      {
        server = "localhost";
      }
      
      station = Sys.getStation().getStationName();
    }

    public String getServer()
    {
      return server;
    }

    public String getStation()
    {
      return station;
    }

    /**
     * Reads the singleton each call, so a brand reload changes $app for later formatting.
     */
    public String getApp()
    {
      return JnlpOptions.instance().getAppTitle();
    }

    public String getVendor()
    {
      return JnlpOptions.instance().getBrandVendor();
    }

  }
  
  /**
   * Minimal Context that only carries the request locale for lexicon lookups; facets, user and
   * base are all null.
   */
  private static class WebStartJnlpContext
    implements Context
  {
     String lang;
     
      public WebStartJnlpContext(HttpServletRequest request)
      {
        // Locale.toString gives forms such as "en_US", which the lexicon uses as the language.
        lang = request.getLocale().toString();
      }

    @Override
    public String getLanguage()
    {
      return lang;
    }

    @Override
    public BObject getFacet(String key)
    {
      return null;
    }

    @Override
    public BFacets getFacets()
    {
      return null;
    }

    @Override
    public BUser getUser()
    {
      return null;
    }

    public Context getBase()
    {
      return null;
    }
  }

  /**
   * Fetches the web service here if it is still null, then returns the config; the config is
   * re-read on every call, so setting changes apply at once.
   */
  private static BWebStartConfig getWebStartConfig()
  {
    if (webService == null)
    {
      webService = (BWebService) Sys.getService(BWebService.TYPE);
    }
    return webService.getWebStartConfig();
  }

  /**
   * Make initial web start path for station,
   * {@code /webstart/wbwebstart.jnlp?path=literal-value}.
   * 
   * @param initialPath
   *            literal ord string for target application
   */
  static public String makeWebStartJnlpPath(String initialPath)
  {
    // The ord string is URL-encoded so setJnlpCookies can decode it back with URLDecoder when the
    // descriptor is requested.
    return "/webstart/wbwebstart.jnlp?" + PATH_QUERY_PREFIX + HttpUtil.encodeUrl(initialPath);
  }

  /**
   * Make initial web launcher path for station, {@code /webstart/launcher.nwl?path=literal-value}.
   *
   * @param initialPath   literal ord string for target application
   */
  static public String makeWbLitePath(String initialPath)
  {
    // Same form as makeWebStartJnlpPath for the .nwl launcher URI.
    return "/webstart/launcher.nwl?" + PATH_QUERY_PREFIX + HttpUtil.encodeUrl(initialPath);
  }

  /**
   * Serves one of the three JxBrowser JNLP files by exact name after the prefix is removed; an
   * unknown name or disabled JxBrowser gives 404.
   */
  private void getJxBrowserJnlpFile(HttpServletResponse resp, String uri)
    throws IOException, ServletException
  {
    if (WbServlet.disableJxBrowser)
    {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
    else
    {
      ensureJxBrowserJnlpFilesLoaded();

      // Strip off prefix
      uri = uri.substring(JX_BROWSER_JNLP_URI_PREFIX.length());

      if (uri.equals(jxbrowserLocalJnlp.getFileName()))
      {
        sendFile(resp, jxbrowserLocalJnlp);
      }
      else if (uri.equals(jxbrowserCloudJnlp.getFileName()))
      {
        sendFile(resp, jxbrowserCloudJnlp);
      }
      else if (uri.equals(jxBrowserLicenseJnlp.getFileName()))
      {
        sendFile(resp, jxBrowserLicenseJnlp);
      }
      else
      {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      }
    }
  }

  /**
   * Synchronized on the class and guarded by the flag, so the module directory is scanned at most
   * once. Each BJnlpFile is tested against the cloud pattern first, so a name matching both
   * patterns becomes the cloud descriptor, and a later match overwrites an earlier one. The flag
   * is set last, so an exception leaves it false and the next call retries.
   */
  private static synchronized void ensureJxBrowserJnlpFilesLoaded()
  {
    if (!jxbrowserJnlpFilesLoaded)
    {
      BIDirectory dir = (BIDirectory) BOrd.make("module://web/com/tridium/web/rc/jnlp").get();
      Arrays.stream(dir.listFiles())
        .filter(f -> f instanceof BJnlpFile)
        .forEach(f -> {
          if (WbServlet.jxBrowserCloudJnlpPattern.matcher(f.getFileName()).matches())
          {
            jxbrowserCloudJnlp = f;
          }
          else if (WbServlet.jxBrowserLocalJnlpPattern.matcher(f.getFileName()).matches())
          {
            jxbrowserLocalJnlp = f;
          }
        });
      jxBrowserLicenseJnlp = (BIFile) BOrd.make("module://web/com/tridium/web/rc/jnlp/jxbrowser-license.jnlp").resolve().get();
      jxbrowserJnlpFilesLoaded = true;
    }
  }

/*- Definitions ------------------------------------------------------------ */

  private boolean licenseWb;

  /**
   * Static and shared by all instances and static helpers; set in init or lazily by
   * getWebStartConfig.
   */
  private static BWebService webService;

  // when config changes need to create a newer JNLP file
  static private long jnlpTimestamp = System.currentTimeMillis();

  private static final String MIN_JRE_VERSION = "1.8";

  /**
   * Read and written only under the class lock in ensureJxBrowserJnlpFilesLoaded.
   */
  private static boolean jxbrowserJnlpFilesLoaded;

  /** Lazy loaded when <code>ensureJxBrowserJnlpFilesLoaded</code> is invoked the first time. */
  private static BIFile jxbrowserLocalJnlp;

  /** Lazy loaded when <code>ensureJxBrowserJnlpFilesLoaded</code> is invoked the first time. */
  private static BIFile jxbrowserCloudJnlp;

  /** Lazy loaded when <code>ensureJxBrowserJnlpFilesLoaded</code> is invoked the first time. */
  private static BIFile jxBrowserLicenseJnlp;

  /**
   * Read once at class initialization; changing these system properties later has no effect until
   * the class is loaded again.
   */
  private static final String HTTP_CONNECT_TIMEOUT = AccessController.doPrivileged((PrivilegedAction<String>) ()
    -> System.getProperty("niagara.applet.httpConnectTimeout", "60000"));
  private static final String DEFAULT_READ_TIMEOUT = AccessController.doPrivileged((PrivilegedAction<String>) ()
    -> System.getProperty("niagara.applet.defaultReadTimeout", "60000"));
  private static final String BROWSER_FILE_EXTS = AccessController.doPrivileged((PrivilegedAction<String>) ()
    -> System.getProperty("niagara.webstart.browserFileExts", "pdf"));
  private static final String JX_BROWSER_LOG_LEVEL = AccessController.doPrivileged((PrivilegedAction<String>) ()
    -> System.getProperty("niagara.jxbrowser.log", "OFF"));
  private static final String DEFAULT_NWL_DOWNLOAD_URL = "https://weblauncher.launcher-portal.example";

  // URIs that may be requested without authentication
  private static final String[] UNAUTHENTICATED_URI_WHITELIST =
    {
      "/webstart/webstartparams",
      "/webstart/jnlp",
      "/webstart/jnlp_download",
      "/webstart/wbwebstart.jnlp",
      "/webstart/nwl",
      "/webstart/nwl_download",
      "/webstart/launcher.nwl",
      "/webstart/jnlpdownload.css",
      "/webstart/shortcut-icon",
      "/webstart/app-icon",
      "/webstart/NiagaraWebLauncher.msi"
    };
  /**
   * Shared by doGet, getJxBrowserJnlpFile and matchDeferredAuthRequest, so routing and the
   * unauthenticated check agree on the URI form.
   */
  private static final String JX_BROWSER_JNLP_URI_PREFIX = "/webstart/jxbrowser/jnlp/";

  /**
   * The name class [\S&&[^\\/.]] allows one or more characters that are not whitespace, backslash,
   * slash or dot before the extension.
   */
  private static final Pattern JNLP_REDIRECT_PATTERN = Pattern.compile("^/webstart/jnlp_redirect/[\\S&&[^\\\\/\\.]]+\\.jnlp$");
  private static final Pattern WBLITE_REDIRECT_PATTERN = Pattern.compile("^/webstart/nwl_redirect/[\\S&&[^\\\\/\\.]]+\\.nwl$");
  private static final Pattern JX_BROWSER_FILENAME_PATTERN = Pattern.compile("^jxbrowser-((?:[a-zA-Z0-9]+)-){0,1}([0-9]+\\.{1})+jar$");

  /**
   * Used both to build launch URIs and to recognize the parameter that setJnlpCookies turns into
   * the initial-path cookie.
   */
  private static final String PATH_QUERY_PREFIX = "path=";
  private static final String INITIAL_PATH_COOKIE_NAME = "niagara_webstart_path";

}
