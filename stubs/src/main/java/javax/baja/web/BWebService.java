// Stand-in for the host framework: the station's web service, holding the web server's settings.
// A change of a setting is handed on to the running web server.
package javax.baja.web;

import java.util.logging.Logger;

import javax.baja.firewall.BServerPort;
import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.security.BTlsCipherSuiteGroup;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWebService extends BAbstractService
{
  public static final Property httpEnabled = newProperty(0, true, null);
  public static final Property httpPort = newProperty(0, BServerPort.make(80, false), null);
  public static final Property httpsEnabled = newProperty(0, false, null);
  public static final Property httpsOnly = newProperty(0, false, null);
  public static final Property httpsPort = newProperty(0, BServerPort.make(443, false), null);
  public static final Property httpsMinProtocol = newProperty(0, "TLSv1.2", null);
  public static final Property cipherSuiteGroup = newProperty(0, BTlsCipherSuiteGroup.recommended, null);
  public static final Property httpsCert = newProperty(0, "server", null);
  public static final Property gzipEnabled = newProperty(0, true, null);
  public static final Property logFileDirectory = newProperty(0, BOrd.make("file:^logs"), null);
  public static final Property webStartConfig = newProperty(0, new BWebStartConfig(), null);
  public static final Property requireHttpsForPasswords = newProperty(0, false, null);
  public static final Property xFrameOptions = newProperty(0, "SAMEORIGIN", null);
  public static final Property loginTemplate = newProperty(0, "", null);
  public static final Property clientEnvironments = newProperty(0, "", null);
  public static final Property showStackTrace = newProperty(0, false, null);
  public static final Property loadJxBrowserFromCloud = newProperty(0, BJnlpDownloadPolicy.whenNotAvailable, null);
  public static final Property appletModuleCachingType = newProperty(0, BAppletModuleCachingType.host, null);

  public boolean getHttpEnabled() { return getBoolean(httpEnabled); }
  public BServerPort getHttpPort() { return (BServerPort)get(httpPort); }
  public boolean getHttpsEnabled() { return getBoolean(httpsEnabled); }
  public boolean getHttpsOnly() { return getBoolean(httpsOnly); }
  public BServerPort getHttpsPort() { return (BServerPort)get(httpsPort); }
  public javax.baja.sys.BString getHttpsMinProtocol() { return (javax.baja.sys.BString)get(httpsMinProtocol); }
  public BTlsCipherSuiteGroup getCipherSuiteGroup() { return (BTlsCipherSuiteGroup)get(cipherSuiteGroup); }
  public String getHttpsCert() { return getString(httpsCert); }
  public boolean getGzipEnabled() { return getBoolean(gzipEnabled); }
  public BOrd getLogFileDirectory() { return (BOrd)get(logFileDirectory); }
  public BWebStartConfig getWebStartConfig() { return (BWebStartConfig)get(webStartConfig); }
  public BJnlpDownloadPolicy getLoadJxBrowserFromCloud() { return (BJnlpDownloadPolicy)get(loadJxBrowserFromCloud); }
  public BAppletModuleCachingType getAppletModuleCachingType() { return (BAppletModuleCachingType)get(appletModuleCachingType); }

  /** The licence feature of the web service; the licence manager holds none, so this throws. */
  public Feature getLicenseFeature() { return Sys.getLicenseManager().getFeature(null, "web"); }

  /** A changed setting goes to the web server, which applies it or schedules a restart. */
  public void changed(Property p, Context cx)
  {
    if (!isRunning()) return;
    Sys.findService(BWebServer.TYPE).ifPresent(s -> ((BWebServer)s).webServiceConfigurationChanged(p, cx));
  }

  public static final Logger log = Logger.getLogger("web");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebService.class);

  public boolean getRequireHttpsForPasswords() { return getBoolean(requireHttpsForPasswords); }

  public void setHttpsCert(String alias) { setString(httpsCert, alias, null); }
}
