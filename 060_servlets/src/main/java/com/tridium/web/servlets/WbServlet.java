package com.tridium.web.servlets;

import com.tridium.session.NiagaraSession;
import com.tridium.session.SessionManager;
import com.tridium.sys.DefaultBootEnv;
import com.tridium.sys.Nre;
import com.tridium.sys.module.DefaultModulesFileManager;
import com.tridium.sys.module.ManagedFile;
import com.tridium.sys.module.ManagedModuleFile;
import com.tridium.sys.module.ModulesFileManager;
import com.tridium.sys.registry.NModuleInfo;
import com.tridium.sys.registry.NRegistry;
import com.tridium.util.EscUtil;
import com.tridium.web.CookieUtil;
import com.tridium.web.HttpHeaderUtil;
import com.tridium.web.WebUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.baja.agent.AgentInfo;
import javax.baja.file.BIDirectory;
import javax.baja.file.BIFile;
import javax.baja.firewall.BServerPort;
import javax.baja.io.HtmlWriter;
import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.naming.BOrd;
import javax.baja.naming.SyntaxException;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.nre.util.FileUtil;
import javax.baja.registry.LexiconInfo;
import javax.baja.registry.ModuleInfo;
import javax.baja.registry.TypeInfo;
import javax.baja.security.crypto.CertManagerFactory;
import javax.baja.security.crypto.IKeyStore;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BModule;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.Lexicon;
import javax.baja.web.BAppletModuleCachingType;
import javax.baja.web.BJnlpDownloadPolicy;
import javax.baja.web.BWebProfileConfig;
import javax.baja.web.BWebService;
import javax.baja.web.UserAgent;
import javax.baja.web.WebOp;
import javax.baja.xml.XWriter;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.encoder.Encode;

/**
 * WbServlet downloads the different files needed by the workbench.
 *
 */
public class WbServlet extends HttpServlet
{
  public void init(ServletConfig config)
    throws ServletException
  {
    super.init(config);

    // get ui.wb feature
    BWebService service = (BWebService)Sys.getService(BWebService.TYPE);
    try
    {
      Feature feature = service.getLicenseFeature();
      licenseWb      = feature.getb("ui.wb", false);
      licenseWbAdmin = feature.getb("ui.wb.admin", false);
    }
    catch(Exception e)
    {
    }
  }

////////////////////////////////////////////////////////////////
// Handle Http Requests
////////////////////////////////////////////////////////////////

  /**
   * Dispatch requests under /wb.
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    // if we don't have license, then reject
    if(!licenseWb) { resp.sendError(403); return; }

    // download files by request live under /wb directory
    String uri = req.getRequestURI().toLowerCase();

    // nothing to serve for /wb/ itself
    if(uri.equals("/wb/")) return;

    // download applet jar
    if(uri.startsWith("/wb/wbapplet") && uri.endsWith(".jar"))
    { downloadAppletJar(req, resp); return; }

    // download applet jnlp descriptor
    if(uri.startsWith("/wb/wbapplet") && uri.endsWith(".jnlp"))
    { downloadJnlp(resp); return; }

    // download extension jar
    if(uri.startsWith("/wb/ext/") || uri.startsWith("/wb/bin/") )
    { downloadExtJar(req, resp); return; }

    // module
    if(uri.startsWith("/wb/module/baja"))
    { downloadModule(req, resp); return; }

    // servlet
    HttpHeaderUtil.neverCache(resp);
    if(uri.equals("/wb/keepalive"))
      writeOneSpace(resp);      
    else if(uri.equals("/wb/module"))
      downloadModule(req, resp);
    else if(uri.equals("/wb/modulelist"))
      downloadModuleList(req, resp);
    else if(uri.startsWith("/wb/lexiconmodulelist"))
      downloadLexiconModuleList(req, resp);
    else if(uri.equals("/wb/modulecachinginfo"))
      downloadModuleCachingInfo(req, resp);
    else if(uri.startsWith("/wb/readzip/"))
      downloadZip(req, resp);
    else if (uri.startsWith("/wb/logon"))
      logon(req, resp);
    else if (uri.equals("/wb/facetkeys"))
      downloadFacetKeys(req, resp);
    else if (uri.startsWith("/wb/sysprops"))
      downloadSystemPropertiesFile(req, resp);
    else if (uri.startsWith("/wb/killntokens"))
      killNTokens(req, resp);
    else if (uri.equals("/wb/webstartextjars"))
      getWebstartExtJarNames(resp);
    else if (uri.equals("/wb/webstartlex"))
      downloadWebStartLex(req, resp, req.getLocale());
    else if (uri.equals("/wb/policy"))
      AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
      try {
        downloadPolicy(req, resp);
      } 
      catch (IOException ex) { log.log(Level.WARNING, "could not serve policy file", ex); }
      return null;
    });
    else
    {
      log.severe("Unknown wb req: " + uri);
      resp.sendError(404);
    }
  }

  /**
   * write "200 OK" and write one empty space for data
   * to keep session alive
   */
  private static void writeOneSpace(HttpServletResponse resp)
    throws IOException
  {
    resp.setStatus(200);
    resp.setContentLength(1);
    resp.getWriter().write(' ');
  }

  /**
   * invalidate the logged in user's ntokens and clear
   * the NTOKEN cookie.
   */
  private static void killNTokens(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    HttpSession session = request.getSession(false);

    //session may not exist
    if (session != null) SessionManager.invalidateNtokens(session.getId());
    Cookie removeNtoken = CookieUtil.createCookie("NTOKEN", "", 0);
    removeNtoken.setHttpOnly(false);
    response.addCookie(removeNtoken);

    //write a minimal response
    writeOneSpace(response);

  }

  /**
   * Download the wbapplet.jar
   */
  void downloadAppletJar(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    try
    {
      // resolve ord to the file component
      BIFile file = (BIFile)BOrd.make("module://web/wbapplet/wbapplet.jar").get();

      // set type and length
      resp.setContentType("application/java-archive");
      resp.setContentLength((int)file.getSize());

      // write file content to the response stream
      OutputStream out = null;
      try(InputStream in = file.getInputStream())
      {
        out = resp.getOutputStream();
        FileUtil.pipe(in, file.getSize(), out);
      }
      finally
      {
        WebUtil.closeOutputStream(out);
      }
    }
    catch(UnresolvedException ue)
    {
      resp.sendError(404, "wbapplet not found, check module content filter");
      BWebService.log.warning("wbapplet not found, check module content filter");
    }
  }

  /**
   * Handle request for wbapplet.jnlp descriptor file.
   */
  private static void downloadJnlp(HttpServletResponse resp) throws IOException
  {
    try(HtmlWriter out = new HtmlWriter(resp.getWriter()))
    {
      resp.setContentType("application/x-java-jnlp-file");
      resp.setHeader("Cache-Control", "no-cache, no-store");
      writeJnlpFile(out);
    }
  }

  /**
   * Handle request to download a security policy file
   */
  void downloadPolicy(final HttpServletRequest req,
                         final HttpServletResponse resp)
    throws IOException
  {
    File policyDir = new File(Sys.getNiagaraHome(), "security/policy");

    if(!policyDir.exists() || !policyDir.isDirectory())
    {
      resp.sendError(404, "could not find directory \"" + policyDir.getPath() + '"');
      return;
    }    

    String fileName = req.getParameter("file");
    
    if(fileName == null)
    {
      resp.sendError(404, "could not find policy file");
    }
    else
    {
      File[] files = policyDir.listFiles((dir, name) -> name.equals(fileName));
      
      for(File file : files)
        download(req, resp, file, "text/plain", false);
    }
  }

  /**
   * Handle request to download a module.
   */
  void downloadModule(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    String modulePartName = req.getParameter("name");
    
    // If this utility servlet was invoked using a '/wb/module/' format instead of '/wb/module?name=',
    // demolish the request URI into usable pieces.
    if (modulePartName == null && req.getRequestURI().contains("/wb/module/"))
    {
      modulePartName = req.getRequestURI().replace("/wb/module/", "");
      modulePartName = modulePartName.replace(".jar", "");
      modulePartName = modulePartName.substring(0, modulePartName.lastIndexOf('-'));
    }

    if(modulePartName == null)
      throw new SyntaxException("missing name param");

    // verify valid name
    if(!new File(modulePartName.replace('\u0000', 'x')).getName().equals(modulePartName))
      throw new SyntaxException("invalid name param");

    // lookup in install
    File file = Nre.bootEnv.findDependency(modulePartName);

    // check if it exists return 304 if they already have it
    if(preDownload(req, resp, file)) return;

    // send jar down to client
    if(log.isLoggable(Level.FINE))
      log.fine("downloadModule: " + file);
    download(req, resp, file, jarMimeType, false);
  }

  /**
   * Handle request to download list of modules
   */
  void downloadModuleList(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    // sending back module list in plain text
    resp.setContentType("text/plain");

    PrintWriter out = resp.getWriter();

    // send down every module
    for(ModuleInfo module : Sys.getRegistry().getModules())
      printModuleInfo((NModuleInfo)module, out);
  }

  void downloadLexiconModuleList(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    String local = req.getParameter("locale");

    if(local == null)
      throw new IOException("missing locale param");

    NRegistry reg = (NRegistry)Sys.getRegistry();

    // sending back module list in plain text
    resp.setContentType("text/plain");

    PrintWriter out = resp.getWriter();
    
    Set<String> lexiconModules = new HashSet<>();

    for(LexiconInfo info : reg.getLexicons())
    { 
      if(info.getLanguage().equals(local))
      {
        NModuleInfo moduleInfo = (NModuleInfo)reg.getModule(info.getContainerModuleName(), info.getContainerRuntimeProfile()); 

        if(!lexiconModules.contains(moduleInfo.getModulePartName()))
        {
          lexiconModules.add(moduleInfo.getModulePartName());
          printModuleInfo(moduleInfo, out);
        }
      }
    }      
  }

  private static void printModuleInfo(NModuleInfo moduleInfo, PrintWriter out)
  {
    // with user module caching, include the CRC in the list
    // for client-side caching
    long crc = -1L;
    if(getWebService().getAppletModuleCachingType().equals(BAppletModuleCachingType.user))
    {
      DefaultModulesFileManager dmfm = (DefaultModulesFileManager)DefaultModulesFileManager.get().get();
      DefaultModulesFileManager.ModuleFileSet moduleFileSet = dmfm.init(false);
      crc = getCRC(moduleFileSet.getByModuleName(moduleInfo.getModuleName(), moduleInfo.getRuntimeProfile()).getFile());
    }

      // format name=moduleName;profile;vendorVersion;buildTime;crc;
    out.println(
            moduleInfo.getModulePartName()+'='+
                moduleInfo.getModuleName()+';'+
                moduleInfo.getRuntimeProfile().name()+';'+
                moduleInfo.getVendorVersion()+';'+
                moduleInfo.getBuildTime()+';'+
                crc+';');
  }

  private static long getCRC(File file)
  {
    synchronized (crcs)
    {
      return crcs.computeIfAbsent(file.getName(), k -> FileUtil.getCrc(file));
    }
  }

  /**
   * Handle request for module caching information.  With "user" caching, the
   * module list includes the CRC and build time of each module so the client
   * can decide whether to re-download it or use its local copy.
   */
  public static void downloadModuleCachingInfo(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
   resp.getWriter().print("moduleCachingType="+getWebService().getAppletModuleCachingType().getTag());
  }

  /**
   * Handle requests to download an extension jar
   */
  void downloadExtJar(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    String uri = req.getRequestURI();
    String name = uri.substring(uri.lastIndexOf("/")+1);

    ManagedFile jar = null;
    

    ModulesFileManager modulesFileManager = ((DefaultBootEnv)Nre.bootEnv).getModulesFileManager();
    if (name.startsWith("nre") && name.endsWith(".jar"))
      jar = modulesFileManager.getExtFile("bin/ext/nre.jar");
    else if (name.startsWith("cryptoCore") && name.endsWith(".jar"))
      jar = modulesFileManager.getExtFile("bin/ext/cryptoCore.jar");
    else if (name.startsWith("jettyWrapper") && name.endsWith(".jar"))
      jar = modulesFileManager.getExtFile("bin/ext/jettyWrapper.jar");
    else if (name.startsWith("niagarad") && name.endsWith(".jar"))
      jar = modulesFileManager.getExtFile("bin/ext/niagarad.jar");
    else if (name.startsWith("splash") && name.endsWith(".jar"))
      jar = modulesFileManager.getExtFile("bin/ext/splash.jar");
    else if (name.startsWith("daemonCrypto") && name.endsWith(".jar"))
      jar = modulesFileManager.getExtFile("bin/ext/daemonCrypto.jar");
    else if (uri.contains("ext/"))
    {
      if (uri.endsWith("jxbrowser/runtime.jar"))
      {
        // don't cache the jxbrowser runtime jar
        if (log.isLoggable(Level.FINE))
          log.fine("download for '!bin/ext/jxbrowser/runtime.jar' will no longer be cached.");
        resp.addHeader("Cache-Control", "no-cache, no-store");
      }
      int idx = uri.indexOf("ext/");
      jar = modulesFileManager.getExtFile("bin/"+uri.substring(idx));
    }
    
    if (jar != null && jar.getFile().exists())
    {
      try
      {
        download(req, resp, jar.getFile(), jarMimeType, false);
      }
      catch(SocketException e)
      {
        // ignore
      }
    }
    else
    {
      resp.sendError(404);
    }
  }

  /**
   * Serve a file from the registry, lib, etc or defaults directory,
   * gzip compressed.
   *
   * Note that only registry, lib, etc and defaults directories are downloadable for security reasons.
   */
  void downloadZip(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    String uri = req.getRequestURI();
    String path = uri.substring("/wb/readzip".length() + 1);   // extract the path part of the URI.

    // only allow paths within registry, lib, etc, or defaults
    if (path.contains("..") || (!path.startsWith("registry/")
      && !path.startsWith("lib/")
      && !path.startsWith("etc/")
      && !path.startsWith("defaults/")))
    {
      resp.sendError(404);
    }
    else
    {
      File homeDir = path.startsWith("defaults/") ? Sys.getNiagaraHome() : Sys.getNiagaraUserHome();
      path = path.replace('/', File.separatorChar);
      File file = new File(homeDir, path);

      try {
        download(req, resp, file, niagaraZipMimeType, false);
      } catch (Exception se) {
        se.printStackTrace();
      }
    }
  }

  /**
   * download the facet keys file
   */
  void downloadFacetKeys(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    File file = new File(Sys.getNiagaraHome(), "defaults" + File.separator + "workbench" + File.separator + "facetKeys.properties");

    // check if it exists return 304 if they already have it
    if(preDownload(req, resp, file)) return;

    // return just the file
    try
    {
      download(req, resp, file, "text/plain", false);
    }
    catch(SocketException e)
    {
      // ignore
    }
  }

  /**
   * download the system properties file
   */
  void downloadSystemPropertiesFile(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    File defaultsDir = new File(Sys.getNiagaraHome(), "defaults");

    if (!defaultsDir.exists() || !defaultsDir.isDirectory())
    {
      resp.sendError(404, "could not find directory \"" + defaultsDir.getPath() + '"');
      return;
    }

    String fileName = req.getParameter("file");

    if (fileName == null)
    {
      resp.sendError(404, "could not find system properties file");
    }
    else
    {
      File[] files = defaultsDir.listFiles((dir, name) -> name.equals(fileName));

      for (File file : files)
        download(req, resp, file, "text/plain", false);
    }
  }

  /**
   * Handle a logon
   */
  void logon(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    try
    {
      // lookup user
      BUserService service = BUserService.getService();
      if (service == null)
      {
        resp.sendError(503);
        return;
      }
      BUser user = service.getUser(EscUtil.slot.unescape(req.getUserPrincipal().getName()));
      
      resp.setContentType("text/plain");
      
      PrintWriter out = resp.getWriter();

      //send back user name in a properties file
      out.print("username=" + user.getUsername() + '\n');

      BWebService  webService  = (BWebService)Sys.getService(BWebService.TYPE);
      final boolean httpsEnabled = webService.getHttpsEnabled();
      final boolean httpEnabled = webService.getHttpEnabled();
      final boolean httpsOnly = webService.getHttpsOnly();

      BComponent foxService = Sys.getService(Sys.getType("fox:FoxService"));
      
      final boolean foxEnabled = ((BBoolean)foxService.get("foxEnabled")).getBoolean();
      final boolean foxsEnabled = ((BBoolean)foxService.get("foxsEnabled")).getBoolean();

      final boolean secureScheme = req.getScheme().equalsIgnoreCase("https");
      final boolean secureSettings = httpsEnabled && foxsEnabled;
      final boolean nonSecureSettings = httpEnabled && foxEnabled;

      int foxPort = ((BServerPort)foxService.get("foxPort")).getPublicServerPort();
      final int foxsPort = ((BServerPort)foxService.get("foxsPort")).getPublicServerPort();

      if (secureScheme)
      {
        foxPort = secureSettings ? foxsPort : -1;
      }
      else
      {
        if (nonSecureSettings)
          foxPort = foxPort;
        else if (httpsOnly && secureSettings)
          foxPort = foxsPort;
        else
          foxPort = -1;
      }
      
      //send back certificate fingerprints in plain text properties file
      if(secureScheme)
      {
        out.print("useFoxs=true\n");
        BString alias = (BString)foxService.get("foxsCert");
        IKeyStore keyStore = CertManagerFactory.getInstance().getKeyStore();
        X509Certificate cert = keyStore.getCertificate(alias.getString());
        try
        {
          //com.tridium.crypto.core.cert.NX509Certificate.extractSHA1Fingerprint
          Class<?> certClass = Sys.loadClass("platCrypto", "com.tridium.crypto.core.cert.NX509Certificate");
          Method extractSHA1Fingerprint = certClass.getMethod("extractSHA1Fingerprint", X509Certificate.class);
          String fp = (String)extractSHA1Fingerprint.invoke(null, cert);
          out.print("sha1FingerPrint=" + fp + '\n');
        }
        catch(Exception e){}
      }
 
      //foxPort is either: fox or foxs depending on what is enabled, or this is a secure connection
      out.print("foxPort=" + foxPort + '\n');
      
      //whether admin is licensed
      out.print("admin=" + licenseWbAdmin + '\n');

      //facets
      out.print("userFacets=" + user.getFacets().encodeToString() + '\n');

      // send back the supersession ID and csrf token
      // from the http session
      String httpSession = req.getRequestedSessionId();
      NiagaraSession session = null;
      if (httpSession != null)
        session = (NiagaraSession)req.getSession();

      if (session != null)
      {
        out.print("httpSuperSession=" + session.getSuperId() + '\n');
        out.print("csrfToken=" + SessionManager.getCurrentNiagaraSuperSession().getCsrfToken() + '\n');
      }
    }
    catch(Exception e)
    {
      if (e instanceof IOException)
        throw (IOException)e;
      else
        throw new IOException(e);  // catch all non-IO exceptions
    } 
  }

////////////////////////////////////////////////////////////////
// Download
////////////////////////////////////////////////////////////////

  /**
   * If the file is missing sends 404 and returns true; if not
   * modified sends 304 and returns true; otherwise returns false
   * if we should continue.
   */
  boolean preDownload(HttpServletRequest req, HttpServletResponse resp, File file)
    throws IOException
  {
    // check if the file exists
    if(file == null || !file.exists())
    {
      resp.sendError(404);
      return true;
    }

    // check if modified
    long lastMod = (file.lastModified() / 1000) * 1000; // millis only good to the second
    long ifMod   = req.getDateHeader("If-Modified-Since");
    if(ifMod != -1 && lastMod <= ifMod)
    {
      if(log.isLoggable(Level.FINE))
        log.fine("download not-modified: " + file);
      resp.sendError(HttpServletResponse.SC_NOT_MODIFIED);
      return true;
    }

    // continue
    return false;
  }

  /**
   * Download the specified file to the response stream
   */
  void download(HttpServletRequest  req, 
                HttpServletResponse resp, 
                File                file, 
                String              mimeType, 
                boolean             zip)
    throws IOException
  {
    // stop if the file is missing or not modified
    if(preDownload(req, resp, file)) return;

    // file length
    int len = (int)file.length();

    // write the file length and the content of the file into the response stream
    resp.setContentType(mimeType);

    try(InputStream in = new BufferedInputStream(new FileInputStream(file)))
    {
      OutputStream out = null;
      try
      {
        if(zip)                   // zip format
        {
          resp.setHeader("content-encoding", "gzip");
          out = resp.getOutputStream();
        }
        else if (niagaraZipMimeType.equals(mimeType)) // niagara zip format
        {
          out = new GZIPOutputStream(resp.getOutputStream());
        }
        else                      // normal format
        {
          resp.setContentLength(len);
          out = resp.getOutputStream();
        }

        // set last modified info
        HttpHeaderUtil.setLastModified(resp, file);

        // pipe range of bits
        FileUtil.pipe(in, len, out);
      }
      finally
      {
        WebUtil.closeOutputStream(out);
      }
    }
  }

////////////////////////////////////////////////////////////////
// View
////////////////////////////////////////////////////////////////

  /**
   * Service an individual view.
   */
  public static void serviceView(AgentInfo viewInfo, WebOp op)
    throws Exception
  {
    // make sure authenticated
    BUser user = BUser.getCurrentAuthenticatedUser();
    if (user == null)
    {
      op.getResponse().sendError(403);
      return;
    }
    
    // setup output
    op.setContentType("text/html");
    op.getResponse().setHeader("Cache-Control", "no-cache, no-store");
    HtmlWriter out = new HtmlWriter(op.getWriter());
    out.w("<html>");
    out.w("<head>");
    
    String stationDisplay = getStationDisplayName(op);
    String viewDisplay = getViewDisplayName(viewInfo, op);
    String pageTitle;
    
    if (stationDisplay == null)
      pageTitle = viewDisplay == null ? null : Encode.forHtml(viewDisplay);
    else
      pageTitle = stationDisplay + " - " + Encode.forHtml(viewDisplay);    
    
    if (pageTitle != null) 
    {
      out.w("<title>");
      out.w(pageTitle);
      out.w("</title>");
    }
    
    //X-UA-Compatible meta tag
    out.print("<meta http-equiv=\"X-UA-Compatible\" content=\"");
    out.print(XWriter.safeToString(xuaCompatibleContent, false));
    out.println("\">");
    
    out.w("</head>");
    out.w("<body style='margin: 0; padding: 0; overflow: hidden;' bgcolor='#ffffff'>");
    writeApplet(op.getUserAgent(), op.getRequest(), op.getResponse(), out, "100%", "100%", op.getOrd().toString(), op.getLanguage(), op.getProfileConfig().getTypeSpec().toString(), user.getName(), (BWebService)Sys.getService(BWebService.TYPE), op.getProfileConfig(), emptyArray);
    out.w("</body></html>");
  }
  
  /**
   * Return the station's displayName, HTML encoded, or the station
   * name if there is no display name.
   */
  public static String getStationDisplayName(WebOp op)
  {
    BStation station = Sys.getStation();
    String result = station.getStationDisplayName(op);
    if ((result == null) || (result.isEmpty()))
      return station.getStationName();

    return Encode.forHtml(result);
  }
  
  /**
   * Return agent's displayName. E.g., "Sys Home" or "Sys Doc"
   */
  public static String getViewDisplayName(AgentInfo viewInfo, WebOp op)
  {
    return viewInfo.getDisplayName(op);
   }

  /**
   * Write the wbapplet
   */
  public static void writeApplet(UserAgent ua, HttpServletRequest request, HttpServletResponse response, HtmlWriter out, String width, String height, String ord, String locale, String profile, String userName, BWebService service, BWebProfileConfig profileConfig, String[] extraParams)
    throws IOException
  {
    boolean licensed = false;
    try
    {
      Feature feature = service.getLicenseFeature();
      licensed = feature.getb("ui.wb", false);
    }
    catch(FeatureNotLicensedException e) {}
    
    if (!licensed)
    {
      response.sendError(403);
      return;
    }

    if (!isWebStartClient(ua))
    {
      // write deployJava script, build the applet params, and call deployJava.runApplet
      writeAppletForPlugin(request, response, out, width, height, ord, locale, profile, userName, service, profileConfig, extraParams);
    }
    else if (ua.isNiagaraWebLauncher() || !ua.isNiagaraAxWebStart())
    {
      writeAppletForWebStart(out, width, height, ord, locale, profile, userName, service, profileConfig, extraParams);
    }
    else // AX webstart client, display how to upgrade
    {
      Lexicon lex = Lexicon.make("web", locale);
      String path = "/ord/" + ord;
      String href = WebStartServlet.makeWebStartJnlpPath(path);
      String link = "<a href=\"" + href + "\">" + lex.get("login.webstart.link") + "</a>";
      String text = lex.getText("webstart.wrongVersion", new Object[] { link });
      out.write("<div style=\"font-family: sans-serif; margin: 15px;\">" + text + "</div>");
    }
  }

  /**
   * Write embedApplet js call.
   */
  public static String embedApplet(WebOp op, String quoteCharacter, String appletDivId, String width, String height, String ord, String profile, String[] extraParams)
    throws IOException
  {
    HttpServletResponse response = op.getResponse();
    BWebService service = (BWebService)Sys.getService(BWebService.TYPE);
    UserAgent ua = op.getUserAgent();

    boolean licensed = false;
    try
    {
      Feature feature = service.getLicenseFeature();
      licensed = feature.getb("ui.wb", false);
    }
    catch(FeatureNotLicensedException e) {}
    
    if (!licensed)
    {
      response.sendError(403);
      return "";
    }      
        
    if (!isWebStartClient(ua))
      return embedAppletForPlugin(op, width, height, ord, profile, extraParams);
    else
      return embedAppletForWebStart(op, quoteCharacter, appletDivId, width, height, ord, profile, extraParams);
  }

////////////////////////////////////////////////////////////////
// Plugin Applet
////////////////////////////////////////////////////////////////

  private static boolean isWebStartClient(UserAgent ua)
  {
    if (ua.isNiagara4WebStart() || ua.isNiagaraAxWebStart())
      return true;

    String s = ua.toString();

    return (s != null && s.toLowerCase().contains("javafx"));
  }

  private static void writeAppletForPlugin(HttpServletRequest request, HttpServletResponse response, HtmlWriter out, String width, String height, String ord, String locale, String profile, String userName, BWebService service, BWebProfileConfig profileConfig, String[] extraParams)
    throws IOException
  {
    String sessionID = request.getSession().getId();
    Cookie token = CookieUtil.createCookie("NTOKEN", SessionManager.makeNtoken(sessionID), -1);
    token.setHttpOnly(false);
    response.addCookie(token);

    String attributes = getPluginAppletAttributes(width, height);
    String params = getPluginAppletParams(ord, locale, profile, userName, service, profileConfig, extraParams);

    out.w("<div id='applet'>")
       .w("<script type='text/javascript' src='")
       .w("/module/web/com/tridium/web/rc/deployJava.built.min.js?snoop=false").w("'></script>")
       .w("<script type='text/javascript'>")
       .w("var attributes = ").w(attributes)
       .w("var params = ").w(params)
       .w("var version = '").w(MIN_JRE_VERSION).w("';")
       .w("deployJava.runApplet(attributes, params, version);")
       .w("</script>")
       .w("</div>");
  }

  private static String embedAppletForPlugin(WebOp op, String width, String height, String ord, String profile, String[] extraParams)
  {
    BWebService service = op.getService();
    String sessionID = op.getRequest().getSession().getId();
    Cookie token = CookieUtil.createCookie("NTOKEN", SessionManager.makeNtoken(sessionID), -1);
    token.setHttpOnly(false);
    op.getResponse().addCookie(token);

    StringBuilder b = new StringBuilder();
    try
    {
      HtmlWriter out = op.getHtmlWriter();
      out.w("<!--@noSnoop--!>");

      String style = "";
      if (width.equals("0px") || height.equals("0px"))
        style = "display:none;";
      else
        style = "'width:" + width + "; height:" + height + ";'";

      out.w("<iframe id='embedAppletFrame' ").attr("style", style).w(" src='about:blank'></iframe>");

      // write the applet into a hidden div whose contents
      // are moved into the iframe
      out.w("<div style='display: none;' id='embedApplet'>");
      writeApplet(op.getUserAgent(), op.getRequest(), op.getResponse(), out,
                  width, height,
                  ord, op.getLanguage(), profile, op.getUser().getUsername(),
                  service, op.getProfileConfig(),
                  extraParams);
      out.w("</div>");

      b.append("var embedAppletDiv = document.getElementById('embedApplet'),");
      b.append("    iframe = document.getElementById('embedAppletFrame');");
      b.append("iframe.contentWindow.contents = embedAppletDiv.innerHTML;");
      b.append("iframe.src = 'javascript:window.contents';");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return b.toString();
  }

  /**
   * Build attribute list.  This gets turned into a javascript object literal.
   */
  private static String getPluginAppletAttributes(String width, String height)
  {
    StringWriter sw = new StringWriter();
    HtmlWriter out = new HtmlWriter(sw);

    out.w("{")
       .w("id: ").w(quote).w("niagaraApplet").w(quote).w(",")
       .w("codebase: ").w(quote).w("/").w(quote).w(",")
       .w("code: ").w(quote).w("WbApplet.class").w(quote).w(",")
       .w("width: ").w(quote).safe(width).w(quote).w(",")
       .w("height: ").w(quote).safe(height).w(quote)
       .w("};");

    return sw.toString();
  }

  private static String getPluginAppletParams(String ord, String locale, String profile, String userName, BWebService service, BWebProfileConfig profileConfig, String[] extraParams)
    throws IOException
  {
    return paramMapToObjectLiteral(getPluginAppletParamMap(ord, locale, profile, userName, service, profileConfig, extraParams));
  }

  private static Map<String, String> getPluginAppletParamMap(String ord, String locale, String profile, String userName, BWebService service, BWebProfileConfig profileConfig, String[] extraParams)
    throws IOException
  {
    Map<String, String> params = getAppletParamMap(ord, locale, profile, userName, service, profileConfig, extraParams);

    params.put("jnlp_href", "/wb/WbApplet.jnlp");
    StringWriter strWtr = new StringWriter();
    writeJnlpFile(new HtmlWriter(strWtr));
    params.put("jnlp_embedded", Base64.getEncoder().encodeToString(strWtr.toString().getBytes("UTF-8")));

    params.put("boxbgcolor", "#ffffff");
    params.put("boxmessage", "Loading Niagara...");
    params.put("image", "");

    return params;
  }

  private static String paramMapToObjectLiteral(Map<String, String> params)
  {
    StringWriter sw  = new StringWriter();
    HtmlWriter   out = new HtmlWriter(sw);

    boolean firstParam = true;
    Iterator<String> it = params.keySet().iterator();

    out.w("{");
    while (it.hasNext())
    {
      String key = it.next();
      String value = params.get(key);

      if (!firstParam)
        out.w(",");

      out.safe(key)
         .w(":")
         .w(quote).safe(value).w(quote);

      firstParam = false;
    }
    out.w("};");

    out.close();

    return sw.toString();
  }

  protected static String quote(String str)
  {
    return quote + str + quote;
  }

  private static String quote = "'";

////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////

  /**
   * Build a map of params for the applet.  This list will get built into the JNLP file or
   * an object literal for the embedded case.
   */
  private static Map<String, String> getAppletParamMap(String ord, String locale, String profile, String userName, BWebService service, BWebProfileConfig profileConfig, String[] extraParams)
  throws IOException
  {
    Map<String, String> params = new LinkedHashMap<>();
    params.put("ord", ord);
    params.put("profile", profile);
    params.put("locale", locale);
    params.put("user", userName);

    //additional user-supplied parameters as "key:value"
    if (extraParams != null)
    {
      Arrays.stream(extraParams)
            .map(s -> s.split(":", 2))
            .filter(array -> array.length >= 2)
            .forEach(array -> {
              String s = params.put(array[0], array[1]);
            });
    }

    // logo
    String logo = WebUtil.getLogo(service);
    if(logo != null) params.put("logo", "/ord/" + logo);

    // build params map for dynamic properties of the current WebProfile
    if (profileConfig != null)
    {
      for(Property p : profileConfig.getDynamicPropertiesArray())
      {
        BValue val = profileConfig.get(p);
        if (val instanceof BSimple)
          params.put(p.getName(), val.asSimple().encodeToString());
      }
    }

    return params;
  }

  static boolean hasLocalJxJars()
  {
    Collection<ManagedFile> files = getExtFiles();
    return files.stream()
                  .map(extFile -> jxBrowserJarPattern.matcher(extFile.getFileName()))
                  .filter(Matcher::matches)
                  .map(matcher -> matcher.group(2)) // group 2 is the version
                  .findFirst()
                  .isPresent();
  }

  static boolean useCloudJxJars(boolean hasLocalJxJars)
  {
    BWebService webService = (BWebService)Sys.getService(BWebService.TYPE);
    BJnlpDownloadPolicy policy = webService.getLoadJxBrowserFromCloud();

    return policy.equals(BJnlpDownloadPolicy.always) ||
           ((policy.equals(BJnlpDownloadPolicy.whenNotAvailable)) && !hasLocalJxJars);
  }

  public static void writeJnlpFile(HtmlWriter out)
    throws IOException
  {
    out.w("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        .w("<jnlp spec=\"1.0+\" codebase=\"\" href=\"\">")

        .w("  <information>")
        .w("    <title>Workbench</title>")
        .w("    <vendor>Example Vendor</vendor>")
        .w("  </information>")

        .w("  <resources>")
        .w("    <j2se version=\"" + MIN_JRE_VERSION + "+\" href=\"http://java.oracle.com/products/autodl/j2se\"/>");

    List<String> jars = getJarDependencies();
    for (int i = 0; i < jars.size(); i++)
    {
      out.w("    <jar href=\"").safe(jars.get(i)).append("\"");
      if (i == 0) out.append(" main=\"true\"");
      out.w(" download=\"progress\"/>");
    }

    //jxbrowser extensions, local or from the cloud
    if (!disableJxBrowser)
    {
      boolean hasLocalJxJars = hasLocalJxJars();
      boolean useCloudJxJars = useCloudJxJars(hasLocalJxJars);
    
      if (useCloudJxJars || hasLocalJxJars)
      {
        BIDirectory dir = (BIDirectory)BOrd.make("module://web/com/tridium/web/rc/jnlp").get();
        // use the correct jxbrowser-cloud-xxx.jnlp or jxbrowser-local-xxx.jnlp dependent on useCloudJxJars
        String version = Arrays.stream(dir.listFiles())
                               .map(extFile -> (useCloudJxJars ? jxBrowserCloudJnlpPattern : jxBrowserLocalJnlpPattern).matcher(extFile.getFileName()))
                               .filter(Matcher::matches)
                               .map(matcher -> matcher.group(1))
                               .findFirst()
                               .get(); // throws if no matching jnlp is found
        out.w(String.format("    <extension name=\"JxBrowser\" href=\"/module/web/com/tridium/web/rc/jnlp/jxbrowser-%s-%s.jnlp\" />\n" + 
                            "    <extension name=\"JxBrowserLicense\" href=\"/module/web/com/tridium/web/rc/jnlp/jxbrowser-license.jnlp\" />\n",
                            useCloudJxJars ? "cloud" : "local", version));
      }
    }

    out.w("  </resources>\n")

       .w("  <applet-desc\n")
       .w("    name=\"wbapplet.jar\"\n")
       .w("    main-class=\"WbApplet\"\n")
       .w("    progress-class=\"WbDownloadListener\"\n")
       .w("    width=\"100\"\n")
       .w("    height=\"100\">\n")
       .w("    <param name=\"permissions\" value=\"all-permissions\"/>")
       .w("  </applet-desc>\n")

       .w("  <security>\n")
       .w("    <all-permissions/>\n")
       .w("  </security>\n")

       .w("</jnlp>");
  }

  public static Collection<ManagedFile> getExtFiles()
  {
    return AccessController.doPrivileged((PrivilegedAction<Collection<ManagedFile>>)() ->
      ((DefaultBootEnv)Nre.bootEnv).getModulesFileManager().getExtFiles());
  }

  /**
   * Get the jar dependencies: the applet, baja, and the extension jars
   * except niagarad, jxbrowser and bcfips.
   */
  static List<String> getJarDependencies()
  {
    List<String> jars = new ArrayList<>();
    // first dependency is the launch applet
    jars.add("/wb/wbapplet-" + BModule.getClassVersion(WbServlet.class) + ".jar");

    // second dependency is the baja.jar
    jars.add("/wb/module/baja-" + Sys.getRegistry().getModule("baja", RuntimeProfile.rt).getVendorVersion() + ".jar");

    // third is a list of all the extension jars
    Collection<ManagedFile> files = getExtFiles();
    files.stream().filter(extFile -> !extFile.getFileName().startsWith("niagarad"))
                  .filter(extFile -> !extFile.getParentPath().endsWith("/jxbrowser"))
                  .filter(extFile -> !extFile.getParentPath().endsWith("/bcfips"))
                  .forEach(extFile -> {
        if (extFile instanceof ManagedModuleFile)
        {
          ManagedModuleFile moduleFile = (ManagedModuleFile) extFile;
          jars.add("/wb" + '/' + moduleFile.getParentPath() + '/' + moduleFile.getModulePartName() + '-' + moduleFile.getVendorVersion() + ".jar");
        }
        else
        {
          jars.add("/wb" + '/' + extFile.getParentPath() + '/' + extFile.getFileName());
        }
      });

    return jars;
  }

////////////////////////////////////////////////////////////////
// WebStart
////////////////////////////////////////////////////////////////

  private static Map<String, String> getWebStartAppletParamMap(String ord, String locale, String profile, String userName, BWebService service, BWebProfileConfig profileConfig, String[] extraParams)
    throws IOException
  {
    Map<String, String> params = getAppletParamMap(ord, locale, profile, userName, service, profileConfig, extraParams);

    if (profile!=null)
    {
      // determine if the user profile is (or is subtype of) WbWebProfile
      TypeInfo userProfileType  = profileConfig.getTypeSpec().getTypeInfo();
      params.put("webstart_user_wb_profile",
                 String.valueOf(userHasWorkbenchProfile(userProfileType)));
    }

    return params;
  }

  private static void writeAppletForWebStart(HtmlWriter out, String width, String height, String ord, String locale, String profile, String userName, BWebService service, BWebProfileConfig profileConfig, String[] extraParams)
    throws IOException
  {
    Map<String, String> params = getWebStartAppletParamMap(ord, locale, profile, userName, service, profileConfig, extraParams);

    out.w("<div id='applet'>\n")
       .w("  <script type='text/javascript'>\n");
    out.w("    window.niagaraWebstart = window.niagaraWebstart || {};\n")
       .w("    window.niagaraWebstart.appletDesc = {")
       .w("      ver: 'N4',\n")
       .w("      code: 'WbApplet.class',\n")
       .w("      id: 'niagaraApplet',\n")
       .w("      width: '").safe(width).w("',\n")
       .w("      height: '").safe(height).w("',\n")
       .w("      params: {},\n")
       .w("    };\n");
    params.forEach((key, value) -> out.w("    window.niagaraWebstart.appletDesc.params['")
                                      .safe(key)
                                      .w("'] = '")
                                      .safe(value)
                                      .w("';\n"));
    out.w("  </script>\n")
       .w("</div>");
  }

  private static void getWebstartExtJarNames(HttpServletResponse resp)
    throws IOException
  {
    resp.setContentType("text/plain");
    List<String> jars = getJarDependencies();
    try (PrintWriter out = resp.getWriter())
    {
      jars.stream()
          .filter(s -> !s.contains("wbapplet"))
          .forEach(out::println);
    }
  }

  // check the profile type and its super types for WbWebProfile
  private static boolean userHasWorkbenchProfile(TypeInfo profileType)
  {
    for(TypeInfo t=profileType; t != null; t=t.getSuperType())
      if ("WbWebProfile".equals(t.getTypeName())) return true;
    return false;
  }

  void downloadWebStartLex(HttpServletRequest req, HttpServletResponse resp, Locale locale)
    throws IOException
  {
    resp.setContentType("text/plain");
    resp.setCharacterEncoding("ISO-8859-1");

    Properties props = new Properties();
    Lexicon bajaui   = Lexicon.make("bajaui", locale);
    Lexicon web      = Lexicon.make("web", locale);

    try (final OutputStream out = resp.getOutputStream())
    {
      props.setProperty("lexCancel",
                        bajaui.get("dialog.cancel", "Cancel"));
      props.setProperty("lexDownloadTitle",
                        web.get("webStart.app.downloadTitle", "Download"));
      props.setProperty("lexDownloadMsg",
                        web.get("webstart.app.downloadingFile", "Downloading file: {0}"));
      props.setProperty("lexFileReplaceMsg",
                        bajaui.get("file.replace.one", "Replace file \"{0}\"?"));
      props.setProperty("lexFileReplaceTitle",
                        bajaui.get("file.replace.title", "Confirm File Replace"));

      props.store(out, "");
    }
  }

  /**
   * Write javascript for embedding applet in a div.
   */
  private static String embedAppletForWebStart(WebOp op, String quoteCharacter, String appletDivId, String width, String height, String ord, String profile, String[] extraParams)
    throws IOException
  {
    // use the quote character that was passed in or the default quote
    final String q = quoteCharacter != null ? quoteCharacter : quote;

    String locale = op.getLanguage();
    String userName = op.getUser().getUsername();
    BWebService service = op.getService();
    BWebProfileConfig profileConfig = op.getProfileConfig();
    Map<String, String> params = getWebStartAppletParamMap(ord, locale, profile, userName, service, profileConfig, extraParams);

    StringWriter sw = new StringWriter();
    HtmlWriter out = new HtmlWriter(sw);

    out.w("var s = document.createElement(" + q + "script" + q + ");")
       .w("s.type = " + q + "text/javascript" + q + ';')
       .w("s.src = " + q + EMBED_WEB_START_APPLET_SCRIPT + q + ';')
       .w("s.appletDivId = " + q + appletDivId + q + ';')
       .w("s.appletWidth = ").w(q).safe(width).w(q).w(";")
       .w("s.appletHeight = ").w(q).safe(height).w(q).w(";")
       .w("s.appletParams = {};");
    params.forEach((key, value) -> out.w("s.appletParams[").w(q).safe(key).w(q).w("] = ")
                                      .w(q).safe(value).w(q).w(";\n"));
    out.w("document.querySelector(" + q + "head" + q + ").appendChild(s);");

    return sw.toString();
  }

///////////////////////////////////////////////////////////////////////////////////
/// Utility Methods
///////////////////////////////////////////////////////////////////////////////////

  private static BWebService getWebService()
  {
    if (webService == null)
      webService = (BWebService)Sys.getService(BWebService.TYPE);
    return webService;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  
  static Logger log = Logger.getLogger("web.wb");
  static final String jarMimeType      = "application/java-archive";
  static final String niagaraZipMimeType = "application/x-niagara-zip";
  private boolean licenseWb;
  private boolean licenseWbAdmin;

  static final Pattern jxBrowserJarPattern = Pattern.compile("jxbrowser-([a-zA-Z0-9]+)-([0-9.]+).jar");
  static final Pattern jxBrowserCloudJnlpPattern = Pattern.compile("jxbrowser-cloud-([0-9.]+).jnlp");
  static final Pattern jxBrowserLocalJnlpPattern = Pattern.compile("jxbrowser-local-([0-9.]+).jnlp");

  private static final String[] emptyArray = new String[0];

  private static BWebService webService;
  private static final HashMap<String, Long> crcs = new HashMap<>();

  private static final long serialVersionUID = 4111877258858204750L;

  public static final boolean disableJxBrowser = (Boolean)AccessController.doPrivileged((PrivilegedAction<Boolean>)() ->
      Boolean.getBoolean("niagara.jxbrowser.disable") && !Boolean.getBoolean("niagara.webLauncher.jxbrowser.enable"));

  public static final String xuaCompatibleContent = AccessController.doPrivileged((PrivilegedAction<String>)() ->
    System.getProperty("niagara.profile.X-UA-Compatible-content", "IE=edge"));
  
  private static final String APPLET_DEPLOYMENT_SCRIPT    = "/module/web/com/tridium/web/rc/deployJava.built.min.js?snoop=false";
  private static final String EMBED_APPLET_SCRIPT         = "/module/web/com/tridium/web/rc/embedApplet.built.min.js?snoop=false";
  private static final String EMBED_WEB_START_APPLET_SCRIPT = "/module/web/com/tridium/web/rc/embedWebStartApplet.built.min.js?snoop=false";
  private static final String MIN_JRE_VERSION = "1.8";
}
