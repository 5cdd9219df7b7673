/*
 * Builds XML request elements that name a portal web-service path, posts them over HTTP to a
 * portal address, and turns the parsed XML replies into license or certificate elements, a null
 * result or a PortalApiException. Each public query goes through request() and then post(), which
 * does the network work inside a privileged action; checkConnectivity uses the GET variant
 * instead. Brand properties are loaded once in a static block before the module, version and host
 * id constants are set, and the portal address, brand id and brandGet helpers all read them.
 */
package com.tridium.portal.api;

import com.tridium.platform.license.BrandProps;
import com.tridium.sys.NreLib;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.baja.license.Feature;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;
import javax.baja.util.Version;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

public class PortalApi {

  /**
   * Shared brand settings filled by the static block below; getPortalAddress, getLocalBrandId and
   * the brandGet helpers dereference it, so it must be loaded before any of them run.
   */
  private static BrandProps brandProps;
  public static final String DEFAULT_HOST = "https://portal.example";
  public static final String DEFAULT_SCHEME = "http";
  public static final int DEFAULT_PORT = -1;

  /**
   * Sits above MODULE, VERSION and MY_HOST_ID, so brand properties load first in textual
   * initializer order.
   */
  static
  {
    loadBrand();
  }

  public static final BModule MODULE = Sys.loadModule("portalApi");
  public static final Version VERSION = BModule.getClassVersion(PortalApi.class);
  public static final String MY_HOST_ID = NreLib.getHostId();

  /**
   * Every request carries its web-service path as an attribute; PostPrivilegedAction reads that
   * attribute back as the URL path, so a posted element without it has no target.
   */
  private static XElem request(String name, String path) {
    XElem cmd = new XElem(name);
    cmd.addAttr("path", path);

    return cmd;
  }

  public static String getPortalAddress() {
    // Precedence is the brand's license.server setting, then the portal.host system property, then
    // DEFAULT_HOST.
    String addr = brandProps.get("license.server", null);
    if(addr == null)
      addr = System.getProperty("portal.host", DEFAULT_HOST);
    return addr;
  }

  public static XElem[] getLicenses(String hostId, String brand, Version version)
    throws Exception {
    XElem req = request("req", "/ws/license/api31/getByHostId");
    XElem params = new XElem("params");
    params.addAttr("hostId", hostId);
    params.addAttr("clientVersion", Sys.getBajaVersion().toString(2));
    if(brand != null)
      params.addAttr("brand", brand);
    if(version != null)
      params.addAttr("version", version.toString(2));
    req.addContent(params);

    XElem resp = post(req);

    XElem[] licenseFileElems = resp.elems("licensefile");

    // Three reply shapes are handled: licensefile elements are returned as they are, loose license
    // elements are gathered into one synthetic licensefile, and otherwise error or failed elements
    // decide between an exception and null.
    if(licenseFileElems.length == 0) {
      // no license files in the response; gather loose license elements instead
      XElem[] licenses = resp.elems("license");
      if(licenses.length == 0) {
        XElem error = resp.elem("error");
        if(error != null) {
          throw new PortalApiException(resp.elem("error").get("msg"));
        }
        error = resp.elem("failed");
        // A failed cause of exactly "No license found." counts as an empty result and returns
        // null, as does a reply with neither error nor failed; any other failed cause is thrown,
        // using an empty string when the cause is absent.
        if(error != null && !("No license found.".equals(resp.elem("failed").get("cause", "")))) {
          throw new PortalApiException(resp.elem("failed").get("cause", ""));
        } else {
          return null;
        }
      } else {
        licenseFileElems = new XElem[1];
        licenseFileElems[0] = new XElem("licensefile");
        for(XElem license : licenses) {
          // Each license is removed from the reply before it is added under the new wrapper,
          // moving it rather than sharing it between two parents.
          resp.removeContent(license);
          licenseFileElems[0].addContent(license);
        }
      }
    }

    return licenseFileElems;
  }

  public static XElem[] getLicenseUpdates(XElem[] summaries)
    throws Exception {
    XElem req = request("req", "/ws/license/api31/getUpdates");
    for(XElem summary : summaries) {
      // Copies are added, so the caller's summary elements are not themselves placed inside the
      // request.
      req.addContent(summary.copy());
    }
    return post(req).elems("license");
  }

  /**
   * Sends the same getUpdates request as getLicenseUpdates and differs only in taking certificate
   * children from the reply.
   */
  public static XElem[] getCertificateUpdates(XElem[] summaries)
    throws Exception {
    XElem req = request("req", "/ws/license/api31/getUpdates");
    for(XElem summary : summaries) {
      req.addContent(summary.copy());
    }
    return post(req).elems("certificate");
  }

  public static XElem[] getCertificates(String hostId)
    throws Exception {
    // The local brand id may be null, in which case the overload below sends no brand attribute.
    return getCertificates(hostId, getLocalBrandId());
  }

  public static XElem[] getCertificates(String hostId, String brand)
    throws Exception {
    XElem req = request("req", "/ws/license/api31/getCertsByHostId");
    XElem params = new XElem("params");
    params.addAttr("hostId", hostId);
    if(brand != null)
      params.addAttr("brand", brand);
    req.addContent(params);

    XElem resp = post(req);

    XElem[] certs = resp.elems("certificate");

    // An empty certificate list becomes a PortalApiException with the error's msg when an error
    // element exists, and null otherwise, never an empty array.
    if(certs == null || certs.length == 0) {
      XElem error = resp.elem("error");
      if(error != null) {
        throw new PortalApiException(resp.elem("error").get("msg"));
      } else {
        return null;
      }
    }
    return certs;
  }

  public static XElem getCertificate(String vendor)
    throws Exception {
    XElem req = request("req", "/ws/license/api31/getCertByVendor");
    XElem params = new XElem("params");
    params.addAttr("vendor", vendor);
    req.addContent(params);

    XElem resp = post(req);

    XElem[] certs = resp.elems("certificate");

    if(certs == null || certs.length == 0) {
      XElem error = resp.elem("error");
      if(error != null) {
        throw new PortalApiException(resp.elem("error").get("msg"));
      } else {
        return null;
      }
    }

    // Only the first certificate is returned, even when the reply holds several.
    return certs[0];
  }

  public static XElem[] getCertificates(String[] vendors)
    throws Exception {
    // A null or empty vendor list returns null without any network call.
    if(vendors == null || vendors.length == 0) {
      return null;
    }
    XElem req = request("req", "/ws/license/api31/getCertsForVendors");
    XElem params = new XElem("params");
    for(String vendor : vendors) {
      XElem vendorElem = new XElem("vendor");
      vendorElem.setAttr("name", vendor);
      params.addContent(vendorElem);
    }
    req.addContent(params);

    XElem resp = post(req);

    XElem[] certs = resp.elems("certificate");

    if(certs == null || certs.length == 0) {
      XElem error = resp.elem("error");
      if(error != null) {
        throw new PortalApiException(resp.elem("error").get("msg"));
      } else {
        return null;
      }
    }

    return certs;
  }

  public static boolean checkConnectivity() {
    try {
      get("/ws/license/api31/ping");
      return true;
    } catch(Exception ex) {
      return false;
    }
  }

  protected static XElem get(final String uri)
    throws Exception {
    try {
      return AccessController.doPrivileged(new GetPrivilegedAction(uri));
    }
    catch (PrivilegedActionException e) {
      // Unwraps the checked exception so callers see the original cause and not the
      // privileged-action wrapper.
      throw e.getException();
    }
  }

  private static class GetPrivilegedAction implements PrivilegedExceptionAction<XElem>
  {
    private GetPrivilegedAction(String uri)
    {
      this.uri = uri;
    }

    public XElem run()
      throws Exception
    {
      String address = getPortalAddress();
      String scheme = DEFAULT_SCHEME;
      int endScheme = address.indexOf("://");
      if(endScheme != -1) {
        scheme = address.substring(0,endScheme);
        address = address.substring(endScheme+3);
      }
      int port = DEFAULT_PORT;
      int colon = address.indexOf(':');
      if(colon != -1) {
        // Everything after the colon must be digits; an address such as "host:8443/x" makes
        // parseInt throw.
        port = Integer.parseInt(address.substring(colon+1));
        address = address.substring(0, colon);
      }
      URL url = new URL(scheme, address, port, uri);
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setConnectTimeout(30000); //30 second timeout

      XElem resp = XParser.make(conn.getInputStream()).parse(true);
      conn.disconnect();
      return resp;
    }

    private final String uri;
  }

  protected static XElem post(final XElem req)
    throws Exception {
    try {
      return AccessController.doPrivileged(new PostPrivilegedAction(req));
    }
    catch (PrivilegedActionException e) {
      throw e.getException();
    }
  }

  private static class PostPrivilegedAction implements PrivilegedExceptionAction<XElem>
  {
    private PostPrivilegedAction(XElem req)
    {
      this.req = req;
    }

    public XElem run()
      throws Exception
    {
      String address = getPortalAddress();
      String scheme = DEFAULT_SCHEME;
      int endScheme = address.indexOf("://");
      if(endScheme != -1) {
        scheme = address.substring(0,endScheme);
        address = address.substring(endScheme+3);
      }
      int port = DEFAULT_PORT;
      int colon = address.indexOf(':');
      if(colon != -1) {
        port = Integer.parseInt(address.substring(colon+1));
        address = address.substring(0, colon);
      }
      // Same address parsing as the GET action; the URL path comes from the request's path
      // attribute set by request().
      URL url = new URL(scheme, address, port, req.get("path"));
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setConnectTimeout(30000); //30 second timeout
      conn.setDoInput(true);
      // Enabling output makes HttpURLConnection send the request as POST with the XML as its body;
      // caching is turned off and the body is typed text/xml.
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("Content-Type", "text/xml");

      XWriter xOut = new XWriter(conn.getOutputStream());
      req.write(xOut);
      // Flushing before reading the input stream ensures the whole request body is sent before the
      // reply is read.
      xOut.flush();

      XElem resp = XParser.make(conn.getInputStream()).parse(true);
      conn.disconnect();
      return resp;
    }

    private final XElem req;
  }

  public static String brandGet(String key, String def)
  {
    return brandProps.get(key, def);
  }

  public static boolean brandGet(String key, boolean def)
  {
    // Only the exact text "true" yields true, so a stored "TRUE" or "yes" reads as false whatever
    // the default.
    return brandProps.get(key, def ? "true" : "false").equals("true");
  }

  public static int brandGet(String key, int def)
  {
    // A stored value that is not an integer makes parseInt throw NumberFormatException.
    return Integer.parseInt(brandProps.get(key, Integer.toString(def)));
  }

  public static String[] getBrandKeys()
  {
    return brandProps.getKeys();
  }

  private static void loadBrand()
  {
    brandProps = BrandProps.getLocalInstance();
  }

  public static String getLocalBrandId()
  {
    // A licensed brand feature from the matching vendor wins; otherwise the brand.id property is
    // used, which may be null.
    Feature[] features = Sys.getLicenseManager().getFeatures();
    for (Feature feature : features) {
      if (feature.getVendorName().equals("tridium") && feature.getFeatureName().equals("brand")) {
        return feature.get("brandId");
      }
    }

    return brandProps.get("brand.id", null);
  }

  ////////////////////////////////////////////////////////////////
  // main
  ////////////////////////////////////////////////////////////////

  public static void main(String[] args) throws Exception
  {
    System.out.println("online: " + checkConnectivity());

    // Expects the host id as the first argument and sends no brand or version filter.
    XElem[] licenses = getLicenses(args[0], null, null);
    for(int i=0; i<licenses.length; i++) {
      System.out.println("------ " + i + " ------");
      licenses[i].dump();
    }
  }
}
