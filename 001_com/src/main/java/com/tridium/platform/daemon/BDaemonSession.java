/*
 * Manages a client session with a platform daemon over HTTP on a host port, with 3011 as the
 * default, and registers it as a nav child of a BHost. Every request passes through getConnection.
 * It opens or reuses an HttpConnection, attaches the session cookie, authorization and brand
 * headers, checks the server version, and loops to retry after a socket failure, a 401 challenge
 * or a stale CSRF token. A successful response updates shared session state: session id, cached
 * authorization header, CSRF token and session key. prepareMessageUri and verifySharedSecretKey
 * then apply that state to later messages. connect loads BHostProperties from /platformInfo and
 * /servlets; disconnect clears the state and fires nav and listener events.
 */
package com.tridium.platform.daemon;

import com.tridium.authn.AuthenticationClient;
import com.tridium.authn.SimpleAuthenticationClient;
import com.tridium.net.HttpUtil;
import com.tridium.niagarad.io.OutputSocket;
import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.nre.security.PBEValidator;
import com.tridium.nre.security.PasswordStrength;
import com.tridium.nre.security.SecretBytes;
import com.tridium.nre.security.SessionKey;
import com.tridium.nre.util.IPAddressUtil;
import com.tridium.nre.util.PrivilegedNamedThreadFactory;
import com.tridium.platform.BPlatform;
import com.tridium.platform.BPlatformSSLSettings;
import com.tridium.platform.BSessionNavNode;
import com.tridium.platform.BSessionNavNodeFactory;
import com.tridium.platform.daemon.file.BDefaultDaemonFileSpace;
import com.tridium.platform.daemon.message.DaemonMessage;
import com.tridium.platform.daemon.message.EncryptableDaemonMessage;
import com.tridium.platform.daemon.message.GetDirectoryMessage;
import com.tridium.platform.daemon.message.GetPasswordStrengthMessage;
import com.tridium.platform.daemon.message.InitializeSharedSecretKeyMessage;
import com.tridium.platform.daemon.message.RebootMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import com.tridium.sys.Nre;
import com.tridium.sys.license.Brand;
import com.tridium.sys.module.ModuleManager;
import com.tridium.sys.registry.NAgentInfo;
import com.tridium.util.BSessionInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.FilePath;
import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.naming.BHost;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BSession;
import javax.baja.naming.OrdQuery;
import javax.baja.nav.BINavNode;
import javax.baja.nav.BNavRoot;
import javax.baja.nav.NavEvent;
import javax.baja.net.Http;
import javax.baja.net.HttpConnection;
import javax.baja.nre.security.SharedSecretKey;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteArrayUtil;
import javax.baja.nre.util.TextUtil;
import javax.baja.platform.ICancelHint;
import javax.baja.registry.TypeInfo;
import javax.baja.security.AuthenticationException;
import javax.baja.security.AuthenticationRealm;
import javax.baja.security.BICredentials;
import javax.baja.security.BIUserCredentials;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.security.CancelledAuthenticationException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BIObject;
import javax.baja.sys.BIcon;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Localizable;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.util.Version;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.net.ssl.SSLException;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * Serves both as a nav-tree node under its host and as its own default AuthenticationClient, which
 * answers credential requests with whatever credentials its Authenticator already holds.
 */
public class BDaemonSession
  extends BSession
  implements AuthenticationClient
{
  /**
   * Looks up a session cached as a nav child of the host under "platform", or under
   * "platform:<port>" for any other port (for example "platform:5011"). It creates and registers a
   * session only when none exists, so repeated calls for the same host and port return the same
   * instance.
   */
  public static BDaemonSession make(BHost host, int port)
  {
    StringBuilder name = new StringBuilder("platform");
    if (port != 3011)
    {
      name.append(":").append(port);
    }
    BDaemonSession session =
      (BDaemonSession) host.getNavChild(name.toString());

    if (session == null)
    {
      session = new BDaemonSession(name.toString(), host, port);
      host.addNavChild(session);
    }
    return session;
  }
  
  /**
   * Builds a fresh session that is never added to the host's nav children. The "noCache:" prefix
   * keeps its name apart from the cached "platform" entry, so it cannot be found by make.
   */
  public static BDaemonSession makeIgnoringCache(BHost host, int port)
  {
    StringBuilder name = new StringBuilder("noCache:platform");
    if (port != 3011)
    {
      name.append(":").append(port);
    }
    return new BDaemonSession(name.toString(), host, port);
  }
  
  /**
   * Gets the session for another port on the same host and copies this session's authentication
   * client and authenticator onto it, replacing whatever that session had. The other port can then
   * answer challenges with the credentials already gathered here.
   */
  public BDaemonSession newSession(int port)
  {
    BDaemonSession newSession = makeNewSession(getHost(), port);
    newSession.authenticationClient = authenticationClient;
    newSession.authenticator = authenticator;
    return newSession;
  }
  
  /**
   * Overridable factory for newSession; the default goes through make, so the resulting session is
   * cached under the host.
   */
  protected BDaemonSession makeNewSession(BHost host, int port)
  {
    return make(host, port);
  }

  /**
   * The in-host ord is a daemon scheme query that carries the port, and the absolute ord joins it
   * to the host's absolute ord. Both are fixed for the life of the session.
   */
  protected BDaemonSession(String name, BHost host, int port)
  {
    super(name, LexiconText.make("platform", "daemon.session"));
    this.host = host;
    this.port = port;
    ordInHost = BOrd.make(new BDaemonScheme.DaemonQuery(port));
    absOrd = BOrd.make(host.getAbsoluteOrd(), ordInHost);
    hostProperties = new BHostProperties();
  }
  
  /**
   * Lets subclasses supply their own in-host ord and display text instead of the default daemon
   * query and lexicon entry.
   */
  protected BDaemonSession(String name, BHost host, int port, BOrd ordInHost,
                           LexiconText lexText)
  {
    super(name, lexText);
    this.host = host;
    this.port = port;
    this.ordInHost = ordInHost;
    absOrd = BOrd.make(host.getAbsoluteOrd(), this.ordInHost);
    hostProperties = new BHostProperties();
  }

  /**
   * Disconnects and clears credentials, then removes this session from the host only if it is
   * still registered there under its nav name.
   */
  public void close()
  {
    disconnect(true);
    if (host.getNavChild(getNavName()) != null)
    {
      host.removeNavChild(this);
    }
  }

  public synchronized void connect()
    throws Exception
  {
    connect(DEFAULT_TIMEOUT);
  }

  /**
   * Re-acquires credentials and force-reloads host properties when the session is not connected,
   * or when more than five minutes of ticks have passed since the last successful request.
   * Otherwise it only notifies listeners. acquireCredentials throws
   * CancelledAuthenticationException if the client returns no credentials.
   */
  public synchronized void connect(int timeout)
    throws Exception
  {
    if (!isConnected() || (Clock.ticks() - lastConnectTicks) > FIVE_MINUTES)
    {
      acquireCredentials();
      initHostProperties(true, timeout);
    }
    notifyConnected();
  }

  public synchronized void disconnect()
  {
    disconnect(true);
  }

  /**
   * Does nothing unless connected. Clears the agent cache, session id, session key and CSRF token,
   * and removes the static nav children. Each nav factory is disconnected and a removed event is
   * fired for each of its nodes, then a replaced event on the parent so trees redraw this node.
   * Passing false keeps the authenticator's credentials, which the internal error paths rely on so
   * that a later connect can reuse them.
   */
  public synchronized void disconnect(boolean clearCredentials)
  {
    if (isConnected())
    {
      lastConnectTicks = 0;
      connected = false;
      agentList = null;
      if (clearCredentials && (authenticator != null))
      {
        cachedAuthorizationHeader = null;
        authenticator.setCredentials(null);
      }
      hostProperties.reset();
      sessionId = null;
      sessionKey = null;
      sessionCSRFToken = null;
      // Calls the superclass directly because connected is already false at this point, so the
      // overriding getNavChildren would return an empty array.
      BINavNode[] subs = super.getNavChildren();
      for (BINavNode sub : subs)
      {
        removeNavChild(sub);
      }
      if (navFactories != null)
      {
        for (BSessionNavNodeFactory navFactory : navFactories)
        {
          navFactory.disconnect();
          Array<BINavNode> nodes = navFactory.getNavNodes();
          for (int j = 0; j < nodes.size(); j++)
          {
            BNavRoot.INSTANCE.fireNavEvent(NavEvent.makeRemoved(getNavOrd(),
              (nodes.get(j)).getNavName(), null));
          }
        }
      }
      if (getNavParent() != null)
      {
        BNavRoot.INSTANCE.fireNavEvent(NavEvent.makeReplaced(getNavParent(),
          getNavName(), null));
      }
      notifyDisconnected();
    }
  }

  /**
   * Returns null until an authenticator exists, which happens only after the daemon has sent its
   * first 401 challenge.
   */
  public BICredentials getCredentials()
  {
    return authenticator == null ? null : authenticator.getCredentials();
  }

  public int getPort()
  {
    return port;
  }
  
  public int getRemotePort()
  {
    return getPort();
  }
  
  public BHost getRemoteHost()
  {
    return getHost();
  }

  public boolean isConnected()
  {
    return connected;
  }

  public BICredentials makeCredentials()
    throws ConnectException
  {
    return makeCredentials(DEFAULT_TIMEOUT);
  }

  /**
   * Normally asks the authentication client for digest credentials; by default that client is this
   * session, which hands back what the authenticator already holds. While setCredentials is
   * running, useAuthenticationClient is false and the manually supplied credentials are used
   * instead. A null answer from the client is treated as a cancellation. Nothing happens when no
   * authenticator exists yet.
   */
  private void acquireCredentials()
  {
    Authenticator auth = getAuthenticator();
    if (auth != null)
    {
      BICredentials credentials;
      if (useAuthenticationClient)
      {
        credentials =
          authenticationClient.requestInformation(auth, "digest", 0, null);

        if (credentials == null)
        {
          throw new CancelledAuthenticationException();
        }
      }
      else
      {
        credentials = manualAuthenticationClientCredentials;
      }
      auth.setCredentials(credentials);
    }
  }

  /**
   * Forces an authenticator into existence by probing the daemon if needed, then asks it for a
   * credentials object of the kind its scheme uses.
   */
  public BICredentials makeCredentials(int timeout)
    throws ConnectException
  {
    return getAuthenticator(true, timeout).makeCredentials();
  }

  /**
   * Non-throwing variant; a ConnectException during the probe is swallowed, and the credentials
   * are installed only if an authenticator exists.
   */
  public void setCredentials(BICredentials cred)
  {
    try
    {
      setCredentials(cred, false);
    }
    catch (ConnectException ce)
    {
    }
  }

  public void setCredentials(BICredentials cred, boolean force)
    throws ConnectException
  {
    setCredentials(cred, force, DEFAULT_TIMEOUT);
  }

  /**
   * Rejects a blank username or a default password. While getAuthenticator probes the daemon,
   * acquireCredentials is switched to the supplied credentials, so any 401 answered during the
   * probe uses them instead of prompting; the finally block restores the normal client. If the
   * credential type fits the authenticator, they are installed and the session id, key and CSRF
   * token are cleared so the next request authenticates afresh.
   */
  public void setCredentials(BICredentials cred, boolean force, int timeout)
    throws ConnectException
  {
    if ((cred != null) && (cred instanceof BUsernameAndPassword))
    {
      BUsernameAndPassword uap = (BUsernameAndPassword) cred;
      if (uap.getUsername().trim().isEmpty())
      {
        throw new AuthenticationException("No username provided");
      }
      if (uap.getPassword().isDefault())
      {
        throw new AuthenticationException("No password provided");
      }
    }
    try
    {
      useAuthenticationClient = false;
      manualAuthenticationClientCredentials = cred;
      getAuthenticator(force, timeout);
    }
    finally
    {
      manualAuthenticationClientCredentials = null;
      useAuthenticationClient = true;
    }
    if ((authenticator != null) && (cred != null))
    {
      BICredentials temp = authenticator.makeCredentials();
      // Passes when the authenticator's own credential class is the same as, or a superclass of,
      // the supplied credential's class.
      if (temp.getClass().isAssignableFrom(cred.getClass()))
      {
        authenticator.setCredentials(cred);
        clearSessionId();
        // clear the cachedAuthorization so that this can be used for auth on
        // future connections
        cachedAuthorizationHeader = null;
      }
    }
  }

  /**
   * Refuses a SimpleAuthenticationClient that still uses its default password. A null client is
   * accepted; a later 401 with no credentials then fails in handleUnauthorizedResponse instead of
   * asking for more.
   */
  public void setAuthenticationClient(AuthenticationClient client)
  {
    if (client != null && client instanceof SimpleAuthenticationClient)
    {
      if (((SimpleAuthenticationClient)client).usesDefaultPassword())
        throw new AuthenticationException("No password provided");
    }
    this.authenticationClient = client;
  }
  
  /**
   * Uses the hostname for both the host and address fields. A username is included only when the
   * current credentials are user credentials, and null is returned when there is no host.
   */
  public BSessionInfo getSessionInfo()
  {
    BHost host = getHost();
    if (host != null)
    {
      String userName = null;
      if (getCredentials() instanceof BIUserCredentials)
      {
        userName = ((BIUserCredentials) getCredentials()).getUsername();
      }
      return BSessionInfo.make(host.getHostname(),
        getLastConnectedAbsTime(),
        null, userName, host.getHostname(), hostProperties.isFips());
    }
    return null;
  }
  
  /**
   * lastConnectedTime is set from Clock.millis in doConnected and is zero before the first
   * connection.
   */
  protected BAbsTime getLastConnectedAbsTime()
  {
    return BAbsTime.make(lastConnectedTime);
  }
  
  public BOrd getAbsoluteOrd()
  {
    return absOrd;
  }
  
  public BHost getHost()
  {
    return host;
  }
  
  /**
   * Nothing resolves while disconnected. Nodes from nav factories take precedence over statically
   * added children such as the "file" space.
   */
  public BINavNode getNavChild(String navName)
  {
    if (!isConnected())
    {
      return null;
    }
    BSessionNavNode navNode = getNavNode(navName);
    return navNode == null ? super.getNavChild(navName) : navNode;
  }

  /**
   * Outside a station, lazily creates the nav factories and collects their nodes, sorted with the
   * factory comparator, followed by the static children. Inside a station, only the static
   * children are returned.
   */
  public BINavNode[] getNavChildren()
  {
    if (!isConnected())
    {
      return new BINavNode[0];
    }
   
    if (Sys.getStation() == null)
    {
      if (navFactories == null)
      {
        navFactories = BSessionNavNodeFactory.makeFor(this);
      }
      // Called for its side effect: it registers the file space as a nav child, so the superclass
      // list below includes it.
      getFileSpace();
      Array<BINavNode> result =
        new Array(BINavNode.class);
      for (BSessionNavNodeFactory navFactory : navFactories)
      {
        result.addAll(navFactory.getNavNodes());
      }
      result = result.sort(BSessionNavNodeFactory.NAV_NODE_COMPARATOR);
      result.addAll(super.getNavChildren());
      return (BINavNode[]) result.trim();
    }
    else
    {
      getFileSpace(); // just to get things initialized
      return super.getNavChildren();
    }
  }

  /**
   * When the context has a true "tabName" facet, the body of the last query in the "ord" facet is
   * parsed as a type spec, and that type's display name becomes the tab name. Any exception while
   * reading the facets or resolving the type falls back to the lexicon text. That text is
   * navDisplayName with the host's display name, or navDisplayNameWithPort with the port added
   * when the port is not the default.
   */
  public String getNavDisplayName(Context cx)
  {
    String displayName = null;
    if (cx != null)
    {
      try
      {
        BBoolean tabNameValue =
          (BBoolean) cx.getFacet("tabName");
        if (tabNameValue.getBoolean())
        {
          BOrd tabOrd =
            (BOrd) cx.getFacet("ord");
          OrdQuery[] query = tabOrd.parse();
          String bodyOrd = query[query.length - 1].getBody();
          if ((bodyOrd != null) && (bodyOrd.length() > 0))
          {
            BTypeSpec specification = BTypeSpec.make(bodyOrd);
            displayName =
              specification.getResolvedType().getDisplayName(null);
          }
        }
      }
      catch (Exception e)
      {
        displayName = null;
      }
    }

    if (displayName == null)
    {
      if (port == getDefaultPort())
      {
        displayName = getLexiconValue("navDisplayName", 
                                      new Object[] {super.getNavDisplayName(cx)});
      }
      else
      {
        displayName = 
            getLexiconValue("navDisplayNameWithPort", 
                            new Object[] { super.getNavDisplayName(cx), 
                                           String.valueOf(port) });
      }
    }
    return displayName;
  }
  /**
   * Subclasses can override the prefix to look up their display text under different lexicon keys.
   */
  protected String getLexiconPrefix()
  {
    return "DaemonSession.";
  }
  
  private String getLexiconValue(String property)
  {
    return getLexiconValue(property, null);
  }
  
  /**
   * With null params the plain lexicon text is returned; otherwise the params fill the text's
   * placeholders.
   */
  private String getLexiconValue(String property, Object[] params)
  {
    if (params == null)
      return getLexicon().getText(getLexiconPrefix() + property);
    else
      return getLexicon().getText(getLexiconPrefix() + property,
                                  params);
  }
  /**
   * Asks each factory in array order and returns the first match. Always returns null inside a
   * station.
   */
  public BSessionNavNode getNavNode(String targetNavName)
  {
    if (Sys.getStation() == null)
    {
      if (navFactories == null)
      {
        navFactories = BSessionNavNodeFactory.makeFor(this);
      }
      BSessionNavNode result = null;
      for (int i = 0;
           (result == null) && (i < navFactories.length); i++)
      {
        result = navFactories[i].getNavNode(targetNavName);
      }
      return result;
    }
    return null;
  }
  
  public BOrd getNavOrd()
  {
    return getAbsoluteOrd();
  }

  public BOrd getOrdInHost()
  {
    return ordInHost;
  }

  /** This method provides a hint that this nav node should be expandable in
   the tree, even if it doesn't have any children yet. */
  public boolean hasNavChildren()
  {
    return isConnected();
  }

  public String getAddressString()
  {
    return getAddressString(getHost(), getPort());
  }
  
  public String getRemoteAddressString()
  {
    return getAddressString(getRemoteHost(), getRemotePort());
  }
  
  /**
   * Returns only the hostname when the port is unknown (-1) or the default; otherwise returns
   * "hostname:port", for example "host:5011".
   */
  public String getAddressString(BHost host, int port)
  {
    if ((port == PORT_UNKNOWN) ||
        (port == getDefaultPort()))
    {
      return host.getHostname();
    }
    return host.getHostname() + ":" + port;
  }

  /**
   * Subclasses override this to change which port is omitted from names and address strings.
   */
  protected int getDefaultPort()
  {
    return 3011;
  }

  public static void processException(Throwable e)
    throws ConnectException
  {
    processException(e, new BajaRuntimeException(e));
  }
  /**
   * Always throws and never returns normally. Low-level failures become connect exceptions whose
   * fatal flag controls retrying in getConnection: socket errors and interrupted or timed-out I/O
   * are non-fatal and retried once, while EOF, unknown host and SSL failures are fatal. Runtime
   * exceptions pass through unchanged. Any other checked exception is replaced by defaultRuntime.
   */
  public static void processException(Throwable e, RuntimeException defaultRuntime)
    throws ConnectException
  {
    if (e instanceof PrivilegedActionException)
    {
      // Unwraps the privileged wrapper and recurses with the single-argument form, so the cause
      // falls back to a plain BajaRuntimeException rather than the caller's defaultRuntime.
      processException(e.getCause());
    }
    else if (e instanceof ConnectException)
    {
      // ConnectException is a subclass of SocketException, so this branch must come first to
      // rethrow ConnectException, including DaemonConnectException, unchanged rather than wrapping
      // it again.
      throw (ConnectException) e;
    }
    else if (e instanceof SocketException)
    {
      throw new DaemonConnectException(e, false);
    }
    else if (e instanceof EOFException)
    {
      throw new DaemonConnectException(e, true);
    }
    else if (e instanceof InterruptedIOException)
    {
      throw new DaemonConnectException(e, false);
    }
    // Unknown host exception - most likely a DNS failure, no auto-retry
    else if (e instanceof UnknownHostException)
    {
      throw new DaemonConnectException(e, true);
    }
    // SSLExceptions wrap more useful exceptions
    else if (e instanceof SSLException)
    {       
      // Walks down the cause chain while the next cause is still an SSLException and stops at the
      // deepest one. If that exception's cause is a CertificateException, the certificate error
      // becomes the summary message. The outer exception is kept as the reported cause.
      Throwable summaryCause = e;
      while(!(summaryCause.getCause() == null 
              || !(summaryCause.getCause() instanceof SSLException)))
      {
        summaryCause = summaryCause.getCause();       
      }
      // Use the certificate cause as the summary if it is encountered
      if((summaryCause.getCause() != null) &&
         summaryCause.getCause() instanceof CertificateException)
        summaryCause = summaryCause.getCause();
      throw new DaemonConnectException(e, summaryCause, true);
    }
  
    else if (e instanceof RuntimeException)
    {
      throw (RuntimeException) e;
    }
    else
    {
      throw defaultRuntime;
    }
  }

  /**
   * If initialization is in progress, this briefly takes the initializing monitor; the empty block
   * simply blocks until initHostProperties releases it.
   */
  private void waitForInit()
  {
    if (inInit)
    {
      synchronized (initializing)
      {
      }
    }
  }

  /**
   * Meaningful only after host properties have loaded from a daemon on the same host id; otherwise
   * it stays false.
   */
  public boolean usesLocalNiagaraHome()
  {
    waitForInit();
    return localNiagaraHome;
  }

  public boolean usesLocalNiagaraUserHome()
  {
    waitForInit();
    return localNiagaraUserHome;
  }

  public synchronized BHostProperties getHostProperties()
  {
    return getHostProperties(DEFAULT_TIMEOUT);
  }

  /**
   * When connected, host properties are reloaded only if they are marked dirty. Connect failures
   * are swallowed. The same BHostProperties instance is always returned, so holders see later
   * reloads.
   */
  public synchronized BHostProperties getHostProperties(int timeout)
  {
    if (isConnected())
    {
      try
      {
        initHostProperties(false, timeout);
      }
      catch (ConnectException ce)
      {
      }
    }
    return hostProperties;
  }

  private void initHostProperties(boolean force)
    throws AuthenticationException, ConnectException
  {
    initHostProperties(force, DEFAULT_TIMEOUT);
  }

  /**
   * Each request made here goes through getConnection, whose handleConnectionFlags calls back into
   * initHostProperties. The inInit flag makes those nested calls return at once instead of
   * recursing. The initializing monitor also lets waitForInit block until the load finishes.
   */
  private void initHostProperties(boolean force, int timeout)
    throws AuthenticationException, ConnectException
  {
    if (inInit)
    {
      return;
    }
    synchronized (initializing)
    {
      inInit = true;
      try
      {
        if (force ||
            hostProperties.getIsDirty())
        {
          // The dirty flag is cleared before any request is sent; if anything fails, the catch at
          // the end resets the properties.
          hostProperties.setIsDirty(false);
          // FLAGS_NO_CONNECTED_NOTIFY stops getConnection from marking the session connected
          // before the platform info is loaded; doConnected is called explicitly once everything
          // has been read.
          HttpConnection conn =
            getConnection("/platformInfo", "GET", -1, timeout, null, FLAGS_NO_CONNECTED_NOTIFY);
          try
          {
            XElem platformInfoElem = XParser.make(conn.getInputStream()).parse();
            try
            {
              conn.close();
            }
            catch (Exception e)
            {
            }
            hostProperties.load(platformInfoElem);
            try
            {
              // disable token caching if talking to a newer daemon
              Version daemonVersion = new Version(hostProperties.getDaemonVersion());
              // With a daemon at version 4.3 or later, the cached authorization header is dropped,
              // so later connections rely on the session cookie or a fresh challenge. An
              // unparseable version is ignored and the cache is kept.
              if (daemonVersion.compareTo(new Version("4.3"))>=0)
              {
                cachedAuthorizationHeader = null;
              }
            }
            catch (Exception ex)
            {
              // ignore any exception here
            }
            try
            {
              // try to fetch the servlets
              conn = getConnection("/servlets", "GET", -1, timeout, null, FLAGS_NO_CONNECTED_NOTIFY);
              XElem servletsElem = XParser.make(conn.getInputStream()).parse();
              hostProperties.loadServletsInfo(servletsElem);
            }
            catch (Exception e)
            {
              // A failure to read /servlets goes through processException with badServletInfo as
              // the fallback; whatever it throws reaches the outer catch, which resets the
              // properties.
              processException(e, new LocalizableRuntimeException("platform",
                        "DaemonSession.exception.badServletInfo",
                        new Object[] { getAddressString() }, e));
            }
            finally
            {
              try
              {
                 conn.close();
              }
              catch (Exception e)
              {
              }
            }
            // determine whether using local niagara home
            if (hostProperties.getHostId().equals(Nre.getHostId()))
            {
              boolean isWin32 =
                OperatingSystemEnum.isOS(OperatingSystemEnum.windows);
              // first niagara home
              BDefaultDaemonFileSpace fileSpace = getFileSpace();
              InputStream in =
                getInputStream(new GetDirectoryMessage(
                                 new FilePath("!"),
                                 false, false, true, fileSpace), timeout);
              // A null stream means getInputStream logged and swallowed a failure, so it is
              // reported as a connection error here.
              if (in == null)
              {
                throw new ConnectException("Cannot connect to remote host");
              }
              try
              {
                XElem elem = XParser.make(in).parse();
                String remotePath = elem.get("path").replace('/', File.separatorChar);
                String localPath = Sys.getNiagaraHome().getAbsolutePath()
                  .replace('/', File.separatorChar);
                localNiagaraHome = isWin32 ? localPath.equalsIgnoreCase(remotePath) :
                  localPath.equals(remotePath);
              }
              catch (Exception e)
              {
                processException(e);
              }
              // now niagara user home
              in =
                getInputStream(new GetDirectoryMessage(
                                 new FilePath("~"),
                                 false, false, true, fileSpace), timeout);
              if (in == null)
              {
                throw new ConnectException("Cannot connect to remote host");
              }
              try
              {
                XElem elem = XParser.make(in).parse();
                String remotePath = elem.get("path").replace('/', File.separatorChar);
                String localPath = Sys.getNiagaraUserHome().getAbsolutePath()
                  .replace('/', File.separatorChar);
                localNiagaraUserHome = isWin32 ? localPath.equalsIgnoreCase(remotePath) :
                  localPath.equals(remotePath);
              }
              catch (Exception e)
              {
                processException(e);
              }
            }
            else
            // definitely not loopback
            {
              localNiagaraHome = false;
              localNiagaraUserHome = false;
            }
            // Marks the session connected, firing nav added events, only after platform info,
            // servlets and the home checks have all succeeded.
            doConnected();
          }
          catch (Exception e)
          {
            // On any failure, the properties are reset so the next call reloads them; the error is
            // rethrown as a connect error or as badHostInfo.
            hostProperties.reset();
            processException(e, new LocalizableRuntimeException("platform",
                                                                "DaemonSession.exception.badHostInfo",
                                                                new Object[]{getAddressString()}, e));
          }
        }
      }
      finally
      {
        // Cleared in finally so that a failed load does not make every later call skip
        // initialization.
        inInit = false;
      }
    }
  }

  /**
   * Resets first, so even an unchanged daemon is fully re-read; reconnect polls with this.
   */
  public void reloadHostProperties(int timeout)
    throws AuthenticationException, ConnectException
  {
    hostProperties.reset();
    initHostProperties(true, timeout);
  }

  public void reloadHostProperties()
    throws AuthenticationException, ConnectException
  {
    reloadHostProperties(DEFAULT_TIMEOUT);
  }

  public BHostProperties updateHostProperties()
  {
    return updateHostProperties(DEFAULT_TIMEOUT);
  }

  /**
   * If the properties were clean, init does nothing, and a fresh /platformInfo is fetched and
   * merged with update instead of a full load. If they were dirty, init reloads them fully and no
   * extra fetch is made. All connect and parse failures are swallowed, and the shared properties
   * object is returned.
   */
  public BHostProperties updateHostProperties(int timeout)
  {
    try
    {
      // Captured before init, because init clears the dirty flag it would otherwise read.
      boolean mustLoad = !hostProperties.getIsDirty();
      initHostProperties(false, timeout);
      if (mustLoad)
      {
        HttpConnection conn =
          getConnection("/platformInfo", "GET", -1, timeout, null, FLAGS_NO_CONNECTED_NOTIFY);
        try
        {
          XElem platformInfoElem = XParser.make(conn.getInputStream()).parse();
          getHostProperties().update(platformInfoElem);
          try
          {
            // disable token caching if talking to a newer daemon
            Version daemonVersion = new Version(getHostProperties().getDaemonVersion());
            if (daemonVersion.compareTo(new Version("4.3"))>=0)
            {
              cachedAuthorizationHeader = null;
            }
          }
          catch (Exception ex)
          {
            // ignore any exception here
          }
        }
        catch (Exception e)
        {
          try
          {
            processException(e);
          }
          catch (ConnectException ce)
          {
          }
        }
        finally
        {
          try
          {
            conn.close();
          }
          catch (Exception e)
          {
          }
        }
      }
    }
    catch (ConnectException e)
    {
    }
    return hostProperties;
  }

  /**
   * Returns the "file" nav child. If there is none, the local session creates and attaches a
   * default file space directly, while any other session resolves the "file:" ord against itself.
   * getNavChild returns null while disconnected, so the creation path runs then.
   */
  public BDefaultDaemonFileSpace getFileSpace()
  {
    BDefaultDaemonFileSpace result =
      (BDefaultDaemonFileSpace) getNavChild("file");
    if (result == null)
    {
      if (this == LocalSessionUtil.getLocalSession())
      {
        result = new BDefaultDaemonFileSpace();
        addNavChild(result);
      }
      else
      {
        result =
          (BDefaultDaemonFileSpace)
          BOrd.make("file:").get(this);
      }
    }

    return result;
  }

  /**
   * Sends the single message through the non-batch path and returns its daemon error text, or null
   * on success.
   */
  public String getErrorText(XmlResponseMessage msg)
    throws Exception
  {
    sendMessages(new XmlResponseMessage[]{msg}, DEFAULT_TIMEOUT);
    return msg.getErrorMessage();
  }

  /**
   * Parses a text/xml response as the message's reply; any other content type counts as success
   * with a synthetic "success" element. A daemon error response becomes the message's error text
   * and is passed to the consumer when one is given. Returns true only when no error was recorded.
   */
  public boolean sendMessage(Consumer<Localizable> messageConsumer,
                             XmlResponseMessage msg)
    throws Exception
  {
    try
    {
      Stream in =
        (Stream) getInputStream(msg, DEFAULT_TIMEOUT);
      if ((in.getContentType() != null) && in.getContentType().equals("text/xml"))
      {
         msg.setResponse(XParser.make(in).parse());
      }
      else
      {
        msg.setResponse(new XElem("success"));
        in.close();
      }
    }
    catch (com.tridium.platform.daemon.DaemonResponseException dre)
    {
      msg.setErrorMessage(dre.getMessage());
    }
    String text = msg.getErrorMessage();
    if (text == null)
    {
      return true;
    }
    else if(messageConsumer != null)
    {
      messageConsumer.accept(Localizable.fromLiteral(text));
    }
    return false;
  }

  /**
   * Every DaemonMessage variant below does the same three steps: attach a shared key if the
   * message needs one, add the CSRF token to state-changing messages, then GET. A null return
   * means the request failed after connecting.
   */
  public InputStream getInputStream(DaemonMessage message)
    throws ConnectException, AuthenticationException
  {
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    return getInputStream(messageURI, DEFAULT_TIMEOUT, null, null, message.getConnectionFlags());
  }

  /**
   * Returns null for a null or non-POST message. The body is serialized to memory first so its
   * exact byte count can be sent as Content-Length with Expect: 100-continue. A 500 reply is
   * drained and gives null; otherwise the XML reply is parsed and returned.
   */
  public XElem post(DaemonMessage message)
    throws Exception
  {
    if ((message == null)
        || !message.getMethod().equals("POST"))
    {
      return null;
    }
    verifySharedSecretKey(message);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    message.write(output);
    String messageURI = prepareMessageUri(message);
    HttpConnection conn = getConnection(messageURI, message.getMethod(), output.size(), DEFAULT_TIMEOUT, null, FLAGS_EXPECT_CONTINUE);
    if (conn != null)
    {
      OutputStream out = conn.getOutputStream();
      out.write(output.toByteArray());
      out.flush();
      // postComplete finishes the upload and yields the final status code, which can differ from
      // the interim 100 seen in getConnection.
      int rc = conn.postComplete();
      if(rc == HttpURLConnection.HTTP_INTERNAL_ERROR)
      {
        readFully(conn);
        try
        {
          conn.close();
        }
        catch (Exception e)
        {
        }
        return null;
      }
      XElem root = XParser.make(conn.getInputStream()).parse();
      try
      {
        conn.close();
      }
      catch (Exception e)
      {
      }
      return root;
    }
    return null;
  }

  public InputStream getInputStream(DaemonMessage message,
                                    int timeout)
    throws ConnectException, AuthenticationException
  {
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    return getInputStream(messageURI, timeout, null, null, message.getConnectionFlags());
  }

  public InputStream getInputStream(DaemonMessage message,
                                    String requiredMime)
    throws ConnectException, AuthenticationException
  {
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    return getInputStream(messageURI, DEFAULT_TIMEOUT, requiredMime, null, message.getConnectionFlags());
  }

  public InputStream getInputStream(DaemonMessage message,
                                    int timeout,
                                    String requiredMime)
    throws ConnectException, AuthenticationException
  {
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    return getInputStream(messageURI, timeout, requiredMime, null, message.getConnectionFlags());
  }

  public InputStream getInputStream(DaemonMessage message,
                                    int timeout,
                                    String requiredMime,
                                    HttpConnection connection)
    throws ConnectException, AuthenticationException
  {
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    return getInputStream(messageURI, timeout, requiredMime, connection, message.getConnectionFlags());
  }
  
  /**
   * Uses connection flags 0, so success still re-checks host properties and marks the session
   * connected.
   */
  public InputStream getInputStream(String messageString,
                                    int timeout,
                                    String requiredMime,
                                    HttpConnection connection)
    throws ConnectException, AuthenticationException
  {
    return getInputStream(messageString, timeout, requiredMime, connection, 0);
  }

  /**
   * If requiredMime is given and the Content-Type differs from it exactly, the connection is
   * closed and null returned. The returned Stream closes the connection when it is closed, so the
   * caller owns it. ConnectException and AuthenticationException from getConnection propagate;
   * later failures are logged and give null.
   */
  public InputStream getInputStream(String messageString,
                                    int timeout,
                                    String requiredMime,
                                    HttpConnection connection,
                                    int connectionFlags)
    throws ConnectException, AuthenticationException
  {
    connection = getConnection(messageString, "GET", -1, timeout, connection, connectionFlags);
    try
    {
      if (connection == null)
      {
        return null;
      }
      String contentType = connection.getResponseHeader("Content-Type");
      if (requiredMime != null)
      {
        if ((contentType == null) || !contentType.equals(requiredMime))
        {
          connection.close();
          return null;
        }
      }
      return new Stream(connection);
    }
    catch (Exception e)
    {
      if (connection != null)
      {
        connection.close();
      }
      log.log(Level.SEVERE, "error sending message to daemon", e);
      return null;
    }
  }

  /**
   * Provides the SSL context factory for TLS websocket connections; none by default.
   */
  protected SslContextFactory getWebSocketSslContextFactory() {
    return null;
  }

  /**
   * Returns true if websocket connections use TLS; false by default.
   */
  protected boolean useTlsWebSockets() {
    return false;
  }

  /**
   * TLS must be on exactly when an SSL factory is supplied; a mismatch is logged and gives null. A
   * plain HTTP request for the message comes first, yielding either an upgrade token in its XML
   * reply or the Authorization header that was sent. The ws or wss connection then opens with that
   * header, waits for the handshake and returns the socket's stream. Any failure is logged, stops
   * the client and gives null.
   */
  public final InputStream getWebSocketInputStream(DaemonMessage message, int timeout) {
    SslContextFactory factory = getWebSocketSslContextFactory();
    boolean tlsWebSockets = useTlsWebSockets();
    if ((tlsWebSockets && factory == null) || (!tlsWebSockets && factory != null)) {
      log.warning("Error creating websocket session");
    } else {

      String authority = tlsWebSockets ? "wss://" : "ws://";
      String host = getRemoteHost().getHostname();
      int port = getRemotePort();
      // IPv6 literals need brackets inside a URI, for example "::1" becomes "[::1]".
      if (IPAddressUtil.isIpv6Address(host))
        host = "[" + host + "]";

      String messageURI;
      // With TLS the raw message string is used as is; the plain path goes through
      // prepareMessageUri and may gain a CSRF token.
      if (tlsWebSockets)
        messageURI = message.getMessageString();
      else
        messageURI = prepareMessageUri(message);

      URI uri = URI.create(authority + host + ":" + port + "/" + messageURI);

      WebSocketClient client = new WebSocketClient(factory, wsExecutorService);

      OutputSocket socket = new OutputSocket();
      socket.setLogger(log);

      try {
        verifySharedSecretKey(message);

        // connect first to get a token for the websocket connection
        HttpConnection connection = getConnection(messageURI, message.getMethod(), -1, DEFAULT_TIMEOUT, null, message.getConnectionFlags());
        String authorizationHeader = connection.getRequestHeader("Authorization");
        String upgradeRequestToken = null;
        XElem upgradeRequestTokenElem = XParser.make(connection.getInputStream()).parse();
        if (upgradeRequestTokenElem != null) {
          upgradeRequestToken = upgradeRequestTokenElem.get("token", null);
        }
        connection.close();

        // set the Authorization header with the cached header for authenticating and establishing the ws connection
        ClientUpgradeRequest request = new ClientUpgradeRequest();
        // The upgrade token is preferred, and the Authorization header is used only when there is
        // no token. With neither, the method returns null before the client is started.
        if (authorizationHeader != null && upgradeRequestToken == null)
            request.setHeader("Authorization", authorizationHeader);
        else if (upgradeRequestToken != null)
            request.setHeader("UpgradeRequestToken", upgradeRequestToken);
        else
            return null;
        ModuleManager moduleManager = AccessController.doPrivileged((PrivilegedAction<ModuleManager>) () -> Nre.getModuleManager());
        String vendorVersion = moduleManager.getModuleForClass(HttpConnection.class).getVendorVersion();
        request.setHeader("User-Agent", "Niagara/" + vendorVersion);
        client.start();

        Future<Session> fut;
        try {
          fut = AccessController.doPrivileged((PrivilegedExceptionAction<Future<Session>>) () -> client.connect(socket, uri, request));
        } catch (PrivilegedActionException pae) {
          throw pae.getException();
        }

        // Blocks until the handshake completes; a failed handshake surfaces as an exception and is
        // caught below.
        fut.get();
        return socket.getInputStream(timeout, client);
      } catch (Throwable t) {
        log.warning("Error creating websocket session: " + t.getMessage());
        try {
          client.stop();
        } catch (Exception e) {
        }
      }
    }
    return null;
  }

  public OutputStream getOutputStream(final DaemonMessage message,
                                      long contentLength,
                                      ICancelHint cancelHint)
    throws ConnectException, AuthenticationException
  {
    return getOutputStream(message, contentLength,
                           DEFAULT_TIMEOUT,
                           cancelHint);
  }

  /**
   * Fails fast with CanceledException if already cancelled. Opens a POST with the given length and
   * Expect: 100-continue, and wraps the open connection with the cancel hint. Returns null if
   * getConnection returned null or the wrapper could not be built.
   */
  public OutputStream getOutputStream(final DaemonMessage message,
                                      long contentLength,
                                      int timeout,
                                      ICancelHint cancelHint)
    throws ConnectException, AuthenticationException
  {
    if (canceled(cancelHint))
    {
      throw new ICancelHint.CanceledException();
    }
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    HttpConnection connection =
      getConnection(messageURI,
                    "POST", contentLength, timeout, null, FLAGS_EXPECT_CONTINUE);
    try
    {
      return connection == null ? null : new PostOutputStream(connection, cancelHint);
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "error posting message to daemon", e);
      return null;
    }
  }

  /**
   * Returns false when getConnection gives no connection; the response body is read and discarded.
   */
  public boolean sendMessage(DaemonMessage message)
    throws ConnectException, AuthenticationException
  {
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    return sendMessage(messageURI, message.getMethod(), DEFAULT_TIMEOUT, message.getConnectionFlags());
  }

  public boolean sendMessage(DaemonMessage message, int timeout)
    throws ConnectException, AuthenticationException
  {
    verifySharedSecretKey(message);
    String messageURI = prepareMessageUri(message);
    return sendMessage(messageURI, message.getMethod(), timeout, message.getConnectionFlags());
  }

  /**
   * Falls back to one GET per message when the daemon has no "batch" servlet or only one message
   * is given. Otherwise one POST body lists every prepared URI, each prefixed with "/" and ended
   * by CRLF, plus a blank line; for "a" and "b?x=1" that is "/a\r\n/b?x=1\r\n\r\n", 14 characters.
   * The messages' connection flags are ORed together, and replies are matched to messages by
   * position among the root element's children.
   */
  public synchronized XmlResponseMessage[] sendMessages(
    XmlResponseMessage[] messages, int timeout)
    throws Exception
  {
    if ((!getHostProperties().supportsServlet("batch"))
        || (messages.length == 1))
    {
      // Errors are recorded per message, so one daemon failure does not stop the remaining
      // messages.
      for (XmlResponseMessage message : messages)
      {
        try
        {
          Stream in =
            (Stream) getInputStream(message, timeout);
          if ((in.getContentType() != null) && in.getContentType().equals("text/xml"))
          {
             message.setResponse(XParser.make(in).parse());
           }
          else
          {
            message.setResponse(new XElem("success"));
            in.close();
          }
        }
        catch (com.tridium.platform.daemon.DaemonResponseException dre)
        {
          message.setErrorMessage(dre.getMessage());
        }
      }
    }
    else
    {
      StringBuilder content = new StringBuilder();
      int flags = FLAGS_EXPECT_CONTINUE;
      for (XmlResponseMessage message : messages)
      {
        String messageURI = prepareMessageUri(message);
        content.append("/");
        content.append(messageURI);
        content.append("\r\n");
        flags |= message.getConnectionFlags();
      }
      content.append("\r\n");
      HttpConnection connection =
        getConnection("batch", "POST", content.length(), timeout, null, flags);
      connection.getOutputStream().write(content.toString().getBytes());
      connection.postComplete();
      XElem[] responseElems =
        XParser.make(connection.getInputStream()).parse().elems();
      connection.close();
      for (int i = 0; i < responseElems.length; i++)
      {
        messages[i].setResponse(responseElems[i]);
      }
    }
    return messages;
  }

  /**
   * Attempts to reboot the target and disconnects upon successfully sending
   * this request. Disconnecting will not be attempted if false is returned
   * by this method.
   *
   * @return true if the reboot was requested and the session disconnected.
   */
  public synchronized boolean sendRebootRequest()
    throws AuthenticationException
  {
    return sendRebootRequest(true);
  }

  /**
   * Attempts a forced reboot of the target and disconnects after sending
   * this request.
   */
  public synchronized void sendForceRebootRequest()
    throws AuthenticationException
  {
    if (!getHostProperties().supportsServlet("reboot"))
    {
      return;
    }
    if (AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> Boolean.getBoolean("niagara.daemonsession.bypassReboot")))
    {
      disconnect(true);
    }
    else
    {
      try
      {
        String messageURI = prepareMessageUri(forceRebootMessage);
        sendMessage(messageURI, forceRebootMessage.getMethod(), 0, forceRebootMessage.getConnectionFlags());
        disconnect(true);
      }
      catch (java.net.SocketException se)
      {
        disconnect(true);
      }
    }
  }

  /**
   * Attempts to reboot the target and disconnects upon successfully sending
   * this request. Disconnecting will not be attempted if false is returned
   * by this method.
   *
   * @param clearCredentials - if true, old credentials will be wiped
   * @return true if the reboot was requested and the session disconnected.
   */
  public synchronized boolean sendRebootRequest(boolean clearCredentials)
    throws AuthenticationException
  {
    if (!getHostProperties().supportsServlet("reboot"))
    {
      BPlatform.log.fine("sendRebootRequest returning false: reboot servlet not supported");
      return false;
    }
    if (AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> Boolean.getBoolean("niagara.daemonsession.bypassReboot")))
    {
      BPlatform.log.fine("sendRebootRequest returning true: bypassReboot property set");
      disconnect(clearCredentials);
      return true;
    }
    try
    {
      String messageURI = prepareMessageUri(rebootMessage);
      if (sendMessage(messageURI, rebootMessage.getMethod(), 0, rebootMessage.getConnectionFlags()))
      {
        BPlatform.log.fine("sendRebootRequest returning true: request succeeded");
        disconnect(clearCredentials);
        return true;
      }
      else
      {
        BPlatform.log.fine("sendRebootRequest returning false: request failed");
        return false;
      }
    }
    catch (com.tridium.platform.daemon.DaemonResponseException dre)
    {
      if (dre.responseCode == HttpURLConnection.HTTP_CONFLICT)
      {
        BPlatform.log.fine("sendRebootRequest returning false: received SC_CONFLICT response");
        return false;
      }
      throw dre;
    }
    catch (java.net.SocketException se)
    {
      BPlatform.log.fine("sendRebootRequest returning true: encountered SocketException");
      disconnect(clearCredentials);
      return true;
    }
  }

  public String getAuthenticationRealmName()
  {
    return authenticator == null ? null : authenticator.getAuthenticationRealmName();
  }

  /**
   * Never forces a request; a connect failure is reported as null.
   */
  private Authenticator getAuthenticator()
  {
    try
    {
      return getAuthenticator(false, DEFAULT_TIMEOUT);
    }
    catch (ConnectException ce)
    {
      return null;
    }
  }

  /**
   * When forced and no authenticator exists, sends GET "/" with FLAGS_NO_AUTH_NOTIFY. The daemon's
   * 401 goes through handleUnauthorizedResponse, which builds the authenticator from the
   * challenge. Auth failures are swallowed, so the caller gets whatever authenticator was built,
   * which may be null.
   */
  private Authenticator getAuthenticator(boolean force, int timeout)
    throws ConnectException
  {
    if ((authenticator == null) && force)
    {
      try
      {
        sendMessage("/", "GET", timeout, FLAGS_NO_AUTH_NOTIFY);
      }
      catch (AuthenticationException ae)
      {
      }
    }
    return authenticator;
  }

  /**
   * Replaces the authenticator with one built from the challenge on conn, given the current one
   * plus the host, port and ord. An IllegalArgumentException from make becomes a ConnectException
   * with the same message.
   */
  private void initAuthenticator(HttpConnection conn)
    throws ConnectException
  {
    try
    {
      authenticator =
        Authenticator.make(getAuthenticator(), getHost(), getPort(),
                           getAbsoluteOrd().toString(), conn);
    }
    catch (IllegalArgumentException iae)
    {
      throw new ConnectException(iae.getMessage());
    }
  }

  /**
   * Sends a HEAD to the file space's "!" URI with the validateEncoding transaction and the encoded
   * validator. The answer comes from the "Validation-Result" header via Boolean.valueOf, so a
   * missing header or anything other than "true" (any case) gives false.
   */
  public boolean validateSystemPassPhrase(PBEValidator validator)
    throws ConnectException
  {
    HttpConnection conn =
      getConnection(
        this.getFileSpace().filePathToUri(new FilePath("!")) +
        "?transaction=validateEncoding&encodingValidator=" +
        validator.getEncodedValidator(), "HEAD", DEFAULT_TIMEOUT);
    try
    {
      return Boolean.valueOf(conn.getResponseHeader("Validation-Result"));
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Computed once and kept in a one-element array, so a null brand is cached too; a non-null
   * holder means the check already ran. The brand is used unless the platformClient license
   * feature sets useBrand to false, and always when that feature is not licensed.
   */
  private static String getBrandId()
  {
    // cache the value:
    if (brandIdHolder == null)
    {
      try
      {
        Feature platformClientFeature =
                Sys.getLicenseManager().checkFeature("tridium","platformClient");
        if (platformClientFeature.getb("useBrand",true))
        {
          brandIdHolder = new String[] { Brand.getBrandId() };
        }
        else
        {
          brandIdHolder = new String[] { null };
        }
      }
      catch (FeatureNotLicensedException fnle)
      {
        brandIdHolder = new String[] { Brand.getBrandId() };
      }
    }
    return brandIdHolder[0];
  }

  /**
   * Workbench clients send the workbench brand header; code running inside a station sends the
   * station header.
   */
  private static void addBrandHeader(HttpConnection conn)
  {
    String b = getBrandId();
    if (b != null)
    {
      if (Sys.getStation() == null)
      {
        conn.setRequestHeader("Baja-Wb-Brand", b);
      }
      else
      {
        conn.setRequestHeader("Baja-Station-Brand", b);
      }
    }
  }

  /**
   * Only checked when this side has a brand; an empty or missing server brand header is skipped.
   */
  private static void checkServerBrand(HttpConnection conn)
  {
    if (getBrandId() != null)
    {
      String serverBrand = conn.getResponseHeader("Baja-Station-Brand");
      if ((serverBrand != null) && (serverBrand.trim().length()>0))
      {
        if (Sys.getStation() == null)
        {
          Brand.checkWbOut(serverBrand);
        }
        else
        {
          Brand.checkStationOut(serverBrand);
        }
      }
    }
  }

  /**
   * On the first transition to connected, clears the agent cache so views are recomputed, records
   * the wall-clock time, connects each nav factory and fires added events in sorted order.
   * lastConnectTicks is refreshed on every call, which restarts the five-minute window used by
   * connect.
   */
  private void doConnected()
  {
    if (!isConnected())
    {
      agentList = null;
      connected = true;
      lastConnectedTime = Clock.millis();
      if (navFactories != null)
      {
        Array<BINavNode> nodes =
          new Array(BINavNode.class);
        for (BSessionNavNodeFactory navFactory : navFactories)
        {
          navFactory.connect();
          nodes.addAll(navFactory.getNavNodes());
        }
        nodes = nodes.sort(BSessionNavNodeFactory.NAV_NODE_COMPARATOR);
        for (int i = 0; i < nodes.size(); i++)
        {
          BNavRoot.INSTANCE.fireNavEvent(NavEvent.makeAdded(getNavOrd(),
                                               (nodes.get(i)).getNavName(), null));
        }
      }
    }
    lastConnectTicks = Clock.ticks();
  }

  boolean sendMessage(String path, int timeout)
    throws ConnectException, AuthenticationException
  {
    return sendMessage(path, "GET", timeout, 0);
  }

  boolean sendMessage(String path, String method, int timeout)
    throws ConnectException, AuthenticationException
  {
    return sendMessage(path, method, timeout, 0);
  }

  /**
   * Drains the body in 1024-byte chunks and discards it so the connection can be closed; returns
   * false when getConnection gives no connection.
   */
  boolean sendMessage(String path, String method, int timeout, int connectionFlags)
    throws ConnectException, AuthenticationException
  {
    HttpConnection connection = getConnection(path, method, -1, timeout, null, connectionFlags);
    if (connection == null)
    {
      return false;
    }
    try
    {
      byte[] buf = new byte[1024];
      BufferedInputStream is =
        new BufferedInputStream(connection.getInputStream());
      while (is.read(buf, 0, 1024) > 0);
    }
    catch (Exception e)
    {
      processException(e);
      return true;
    }
    finally
    {
      connection.close();
    }
    return true;
  }

  protected synchronized HttpConnection getConnection(
    String pPath, String pMethod, int timeout)
    throws ConnectException, AuthenticationException
  {
    return getConnection(pPath, pMethod, -1, timeout, null, 0);
  }

  protected synchronized HttpConnection getConnection(
    String pPath, String pMethod, int timeout,
    HttpConnection conn)
    throws ConnectException, AuthenticationException
  {
    return getConnection(pPath, pMethod, -1, timeout, conn, 0);
  }

  protected synchronized HttpConnection getConnection(
    String pPath, String pMethod, long contentLength, int timeout)
    throws ConnectException, AuthenticationException
  {
    return getConnection(pPath, pMethod, contentLength, timeout, null, 0);
  }

  protected synchronized HttpConnection getConnection(
    String pPath, String pMethod, long contentLength, int timeout,
    HttpConnection conn)
    throws ConnectException, AuthenticationException
  {
    return getConnection(pPath, pMethod, contentLength, timeout, conn, 0);
  }

  /**
   * Central request path. The path is made to start with "/", and a stale CSRF token in the query
   * is refreshed. The loop then reuses an open conn by sending a new request on it, or opens a new
   * connection, attaching the session cookie and authorization either way. Returns the connection
   * on a 1xx or 2xx reply, null when error handling gives up without throwing, and throws for all
   * other failures.
   */
  protected synchronized HttpConnection getConnection(
    String pPath, String pMethod, long contentLength, int timeout,
    HttpConnection conn, int cFlags)
    throws ConnectException, AuthenticationException
  {
    boolean validateResponse;
    int rc = -1;
    String uri = pPath.charAt(0) == '/' ? pPath : '/' + pPath;
    boolean authSet = false;
    RequestRetryCriteria retryCriteria = RequestRetryCriteria.NO_RETRY_CONNECTION;
    int connectionRetries = 0;
    // Reset on every call, so each request may rotate a stale CSRF token at most once.
    allowTokenRotation = true;

    long t0 = Clock.ticks();
    if (log.isLoggable(Level.FINE))
      log.fine("getConnection " + host + " " + port + " " + pMethod + " " + uri + " (" + timeout + ")");
    
    // If the query carries a csrfToken other than the session's current one, the last csrfToken
    // item is replaced, so "?a=1&csrfToken=old" becomes "?a=1&csrfToken=<current, URL-encoded>".
    if (uri.contains(CSRF_TOKEN_KEY) && !uri.contains(HttpUtil.encodeUrl(sessionCSRFToken)))
    {
      String oldTokenQuery = null;
      String query = uri.substring(uri.indexOf('?') + 1);
      String[] queryItems = TextUtil.split(query, '&' );
      for (int i = queryItems.length - 1; i >= 0; i--)
      {
        if (queryItems[i].startsWith(CSRF_TOKEN_KEY))
        {
          oldTokenQuery = queryItems[i];
          break;
        }
      }
      if (oldTokenQuery != null)
      {
        uri = uri.replace(oldTokenQuery, CSRF_TOKEN_KEY + "=" + HttpUtil.encodeUrl(sessionCSRFToken));
        if (log.isLoggable(Level.FINEST))
        {
          log.finest(host + " " + port + " " + pMethod + " request used old CSRF token, updated uri");
        }
      }
    }
    
    do
    {
      // Replace original URI or allowed updated URIs
      if (retryCriteria.retryUri != null)
      {
        uri = retryCriteria.retryUri;
      }
      
      try
      {
        if (conn != null && !conn.shouldClose())
        {
          authSet = setAuthOnConnection(conn, uri);
          if (reuseSession)
          {
            updateSessionId(conn);
            if (sessionId != null)
            {
              // Sends back only the text before the first ';' of the stored session id, so the
              // stored id must contain a ';'.
              String sessionIdHeaderValue = sessionId.substring(0, sessionId.indexOf(";"));
              if (log.isLoggable(Level.FINEST))
              {
                log.finest(host + " " + port + " " + pMethod + " " +
                        TextUtil.truncate(uri,25) + " requesting sessionId");
              }
              conn.setRequestHeader("Cookie", sessionIdHeaderValue);
            }
            else
            {
              conn.removeRequestHeader("Cookie");
            }
          }
          else
          {
            conn.removeRequestHeader("Cookie");
          }
          // reuseSession is false only for the first request after clearSessionId; after sending
          // without a cookie, it goes back to true.
          reuseSession = true;
          addHeaders(pMethod, contentLength, timeout, conn, cFlags);
          rc = sendNewRequest(conn, rc, uri);
        }
        // open a new connection if there is none or the current one should be closed
        else
        {
          String previousAuthorizationHeader = null;
          // If connection should close but we are re-trying, carry over the authentication header from the closed
          // connection that we were using
          if (conn != null && conn.shouldClose() && retryCriteria.retryConnection)
          {
            authSet = setAuthOnConnection(conn, uri);
            if (getAuthenticator() != null &&
                    getAuthenticator().canReuseAuthorizationHeader())
            {
              previousAuthorizationHeader = conn.getRequestHeader("Authorization");
            }
          }

          conn = createNewConnection(pMethod, contentLength, timeout, cFlags, uri);
          if (reuseSession)
          {
            updateSessionId(conn);
            if (sessionId != null)
            {
              String sessionIdHeaderValue = sessionId.substring(0, sessionId.indexOf(";"));
              if (log.isLoggable(Level.FINEST))
              {
                log.finest(host + " " + port + " " + pMethod + " " +
                        TextUtil.truncate(uri,25) + " requesting sessionId");
              }
              conn.setRequestHeader("Cookie", sessionIdHeaderValue);
            }
            else
            {
              conn.removeRequestHeader("Cookie");
            }
          }
          else
          {
            conn.removeRequestHeader("Cookie");
          }
          reuseSession = true;
          // Without a session ID, a new connection gets the cached authorization header if there is one,
          // otherwise the authorization header carried over from the closed connection we are retrying
          if (sessionId == null && cachedAuthorizationHeader != null)
          {
            setAuthOnConnection(conn, uri);
          }
          else if (sessionId == null && previousAuthorizationHeader != null)
          {
            conn.setRequestHeader("Authorization", previousAuthorizationHeader);
          }
          rc = connect(conn);
          // redirect always throws DaemonSSLRequiredException carrying the Location header; a 302
          // is never followed here.
          if (rc == HttpURLConnection.HTTP_MOVED_TEMP)
          {
            redirect(pMethod, conn, rc, uri);
          }
        }
      }
      catch (SocketException se)
      {
        // A plain SocketException, or a DaemonConnectException that is not fatal, gets exactly one
        // retry via continue. A second failure, or a fatal one, goes to handleRetriesExceeded,
        // which always throws.
        if (!(se instanceof DaemonConnectException) || !((DaemonConnectException)se).isFatal())
        {
          if (log.isLoggable(Level.FINE))
          {
            log.log(Level.FINE, "socket exception", se);
          }
          if (connectionRetries < 1)
          {
            connectionRetries++;
            
            String hostString = getHost().toString();
            // Brackets an IPv6 host in the log text so the port suffix stays readable.
            if (hostString.contains(":"))
            {
              hostString = "[" + hostString + "]";
            }
            // During reconnect polling, the retry warning is suppressed to avoid flooding the log.
            if (!inReconnect)
            {
              log.warning("connection failed, retrying " + pMethod + " " + pPath + " at " + hostString + ":" + getPort() + " (" + timeout + " ms timeout)");
            }
            continue;
          }
        }
        handleRetriesExceeded(conn, t0, se);
      }
      catch (Exception e)
      {
        // Every other failure closes the connection, disconnects and is rethrown by
        // handleConnectionException, which never returns.
        handleConnectionException(pMethod, conn, uri, t0, e);
      }

      // validate response headers for all response codes other than when we get a
      // 100 response code with the expect-continue flag set
      validateResponse = true;
      // An interim 100 Continue on a post lacks the final headers, so brand and version checks
      // wait for the full response.
      if (((cFlags & FLAGS_EXPECT_CONTINUE) != 0) && (conn.getStatusCode() == 100))
      {
        validateResponse = false;
      }
      
      if (validateResponse)
      {
        validateResponse(conn, t0);
      }
      // Any response carrying Niagara-Started passes its timestamp to the host properties'
      // timestamp check.
      String sessionTimestamp = conn.getResponseHeader("Niagara-Started");
      if (sessionTimestamp != null)
      {
        hostProperties.checkTimestamp(sessionTimestamp);
      }
      // OK
      if (isSuccessResponseCode(rc))
      {
        handleSessionMetadata(conn);
        break;
      }
      // handleErrorResponses throws, returns a no-retry result that ends in a null return, or asks
      // for a retry after a 401 challenge or a CSRF rotation.
      retryCriteria = handleErrorResponses(pMethod, conn, cFlags, rc, uri, authSet, t0);
      // We must exit the loop when we are not retrying
      if (!retryCriteria.retryConnection)
      {
        return null;
      }
    }
    // retry while the error handling asks for it
    while (true);
    
    // Reached only after a success response has broken out of the loop.
    handleConnectionFlags(pMethod, uri, cFlags, t0);
    return conn;
  }
  
  /**
   * After a success, caches the sent Authorization header when the authenticator allows reuse and
   * refreshes the session id. A DaemonCSRFToken header replaces the current token; the token is
   * nulled first because updateSessionCsrfToken only fills an empty slot. When the authenticator
   * supports secure key exchange, a newly extracted key becomes the session key.
   */
  private void handleSessionMetadata(HttpConnection conn)
  {
    String authHeader = conn.getRequestHeader("Authorization");
    if (authHeader != null && getAuthenticator() != null && getAuthenticator().canReuseAuthorizationHeader())
    {
      cachedAuthorizationHeader = Authenticator.parseHeader(authHeader);
    }
    updateSessionId(conn);
    if (conn.getResponseHeader("DaemonCSRFToken") != null)
    {
      String csrfToken = conn.getResponseHeader("DaemonCSRFToken");
      // If we receive a CSRF token here, we should retain the token to be used in future transactions in this session
      sessionCSRFToken = null;
      updateSessionCsrfToken(csrfToken);
    }
    Authenticator authenticator = getAuthenticator();
    if (authenticator != null && authenticator.supportsSecureKeyExchange())
    {
      byte [] extractedSessionKey = authenticator.extractSessionKey();
      if (extractedSessionKey != null)
      {
        // try-with-resources closes the SecretBytes wrapper as soon as the session key is built.
        try (SecretBytes secret = new SecretBytes(extractedSessionKey, true))
        {
          sessionKey = new SessionKey(secret, authenticator.getEncryptionAlgorithmBundle());
          if (log.isLoggable(Level.FINEST))
          {
            log.finest(host + " " + port + " " + conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(), 25) + " created a new session key from metadata");
          }
        }
      }
    }
    // Immediately revert the allowTokenRotation flag to the default state so that one failed CSRF token update will
    // not prevent future token updates when we receive a new token with the following responses
    allowTokenRotation = true;
  }
  
  /**
   * Takes the session id from NIAGARA_DAEMON_SESSION_ID if present, otherwise from JSESSIONID. A
   * new JSESSIONID forces the session key to be rebuilt from the id. A RefreshDaemonSessionKey
   * response header drops the key, so the call at the end can derive a new one.
   */
  private void updateSessionId(HttpConnection conn)
  {
    boolean forceSessionKeyUpdate = false;
    Properties sessionCookie = Authenticator.parseHeader(conn, "Set-Cookie");
    if (sessionCookie != null)
    {
      String cookieValue = sessionCookie.getProperty("NIAGARA_DAEMON_SESSION_ID");
      if (cookieValue != null)
      {
        if (sessionId != null && log.isLoggable(Level.FINEST))
        {
          log.finest(host + " " + port + " " + conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(), 25) + " replacing sessionId...");
        }
        sessionId = "NIAGARA_DAEMON_SESSION_ID=" + cookieValue;
        if(log.isLoggable(Level.FINEST))
        {
          log.finest(host + " " + port + " " + conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(), 25) + " now using new sessionId");
        }
      }
      else
      {
        cookieValue = sessionCookie.getProperty("JSESSIONID");
        if (cookieValue != null)
        {
          if (sessionId != null && log.isLoggable(Level.FINEST))
          {
            log.finest(host + " " + port + " " + conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(), 25) + " replacing sessionId...");
          }
          sessionId = "JSESSIONID=" + cookieValue;
          forceSessionKeyUpdate = true;
          if (log.isLoggable(Level.FINEST))
          {
            log.finest(host + " " + port + " " + conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(), 25) + " now using new sessionId");
          }
        }
      }
    }
    if (conn.getResponseHeader("RefreshDaemonSessionKey") != null)
    {
      if (log.isLoggable(Level.FINEST))
      {
        log.finest(host + " " + port + " " + conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(), 25) + " server indicated sessionKey refresh, forcing client refresh");
      }
      sessionKey = null;
    }
    updateSessionKeyFromSessionId(forceSessionKeyUpdate);
  }
  
  /**
   * Also turns off reuseSession, so the next request goes out without a session cookie.
   */
  private void clearSessionId()
  {
    sessionId = null;
    sessionKey = null;
    reuseSession = false;
    sessionCSRFToken = null;
  }
  
  /**
   * Reads at most 75 bytes of the body before closing: content length 200 reads 75, and an unknown
   * length of -1 reads 0. Always throws, with the status, host, method, URI and new location.
   */
  protected String redirect(String pMethod, HttpConnection conn, int rc, String uri)
    throws IOException
  {
    // consume part of the content before closing the connection
    byte[] buf = new byte[Math.max(0, Math.min((int)conn.getContentLength(), MAX_REDIRECT_PAYLOAD))];
    conn.getInputStream().read(buf, 0, buf.length);
    try
    {
      conn.close();
    }
    catch (Exception e)
    {
    }
    String newLocation = conn.getResponseHeader("location");
    throw new DaemonSSLRequiredException(rc, getHost().getHostname(), pMethod, uri, newLocation);
  }
  
  /**
   * A 401 is drained and handled as a challenge; handleUnauthorizedResponse either throws or asks
   * for a retry. A 403 carrying a new DaemonCSRFToken for a URI with a token rotates the token
   * once and retries with the updated URI. Any other code marks the daemon reached, unless
   * suppressed. A 404 then returns no-retry, an XML error body throws DaemonResponseException, and
   * anything else goes to handleInvalidResponse.
   */
  private RequestRetryCriteria handleErrorResponses(String pMethod, HttpConnection conn, int cFlags, int rc, String uri,
                                                    boolean authSet, long t0)
    throws ConnectException
  {
    RequestRetryCriteria retryCriteria = RequestRetryCriteria.NO_RETRY_CONNECTION;
    if (rc == HttpURLConnection.HTTP_UNAUTHORIZED)
    {
      readFully(conn);
      retryCriteria = handleUnauthorizedResponse(conn, cFlags, authSet, t0) ? RequestRetryCriteria.RETRY_CONNECTION : RequestRetryCriteria.NO_RETRY_CONNECTION;
    }
    else if (rc == HttpURLConnection.HTTP_FORBIDDEN
            && conn.getResponseHeader("DaemonCSRFToken") != null
            && uri.contains(CSRF_TOKEN_KEY)
            && allowTokenRotation)
    {
      if (log.isLoggable(Level.FINEST))
      {
        log.finest("getConnection " + host + " " + port + " " + pMethod + " " +
                   TextUtil.truncate(uri, 25) + " CSRF error occurred, rotating stale token...");
      }
      // Turned off before the retry, so a second 403 on the retried request takes the
      // invalid-response path instead of looping.
      allowTokenRotation = false;
      readFully(conn);
      String csrfToken = conn.getResponseHeader("DaemonCSRFToken");
      String oldCSRFToken = sessionCSRFToken;
      // Cleared so updateSessionCsrfToken accepts the replacement; the old value is kept to find
      // it in the URI.
      sessionCSRFToken = null;
      updateSessionCsrfToken(csrfToken);
      String replaceTarget = CSRF_TOKEN_KEY + "=" + HttpUtil.encodeUrl(oldCSRFToken);
      String replaceWith = CSRF_TOKEN_KEY + "=" + HttpUtil.encodeUrl(csrfToken);
      uri = uri.replace(replaceTarget, replaceWith);
      updateSessionId(conn);
      if (log.isLoggable(Level.FINEST))
      {
        log.finest(host + " " + port + " " + pMethod + " " +
                   TextUtil.truncate(uri, 25) + " CSRF token rotated");
      }
      retryCriteria = new RequestRetryCriteria(true, uri);
    }
    else
    {
      if (log.isLoggable(Level.FINE))
      {
        log.fine("getConnection " + host + " " + port + " " + pMethod + " " +
                TextUtil.truncate(uri, 25) + " encountered error code " + Http.getReasonPhrase(rc));
      }
      if ((cFlags & FLAGS_NO_CONNECTED_NOTIFY) == 0)
      {
        synchronized(BDaemonSession.this)
        {
          doConnected();
        }
      }
      // Not found
      if (rc == HttpURLConnection.HTTP_NOT_FOUND)
      {
        readFully(conn);
        handleSessionMetadata(conn);
        // After a 404 the connection is closed and no-retry is returned, so getConnection returns
        // null instead of throwing.
        try {conn.close();}catch (Exception ignore){}
      
        if (log.isLoggable(Level.FINE))
        {
          log.fine("getConnection " + host + " " + port + " " + pMethod + " " +
                  TextUtil.truncate(uri,25) + " completed in " + (Clock.ticks()-t0) + "ms");
        }
      }
      // Standard daemon error, try to process content
      else if ((conn != null) && (conn.getContentType() != null) && conn.getContentType().equals("text/xml"))
      {
        handleXMLResponse(pMethod, conn, rc, uri, t0);
      }
      // Invalid or proxy error
      else
      {
        handleInvalidResponse(pMethod, conn, rc, uri, t0);
      }
    }
    return retryCriteria;
  }

  /**
   * Polls until the daemon reports a session timestamp that differs from the one given, meaning it
   * has restarted, or until the listener cancels. Each attempt force-reloads host properties with
   * a 15-second timeout, with 5-second sleeps between attempts. Cancelled authentication, security
   * errors and non-SSL socket failures are retried; other exceptions are rethrown. Returns false
   * only when cancelled.
   */
  public boolean reconnect(String daemonSessionTimestamp, ICancelHint listener) throws Exception
  {
    log.info("reconnect requested to " + getHost() + ":" + getPort() + "...");
    
    if (log.isLoggable(Level.FINEST))
    {
      log.finest("entered Daemon Session reconnect to " +
                      getHost() + ": " + getPort() + ", daemonSessionTimestamp: " + daemonSessionTimestamp);
    }
    long entryMillis = System.currentTimeMillis();
    
    inReconnect = true;
    boolean reconnected = false;
    try
    {
      // Cancellation is checked only between attempts, so an attempt in progress runs to its
      // timeout.
      while (!(listener != null && listener.isCanceled()) && !reconnected)
      {
        try
        {
          reloadHostProperties(15000);
          String candidateTimestamp = getHostProperties().getSessionTimestamp();
          if (log.isLoggable(Level.FINEST))
          {
            log.finest("reconnect timestamp -> " + daemonSessionTimestamp +
                            ", candidate time stamp: " + candidateTimestamp);
          }
          // A missing, empty or unchanged timestamp means the daemon has not come back yet.
          if (candidateTimestamp != null && !candidateTimestamp.isEmpty()
              && !candidateTimestamp.equals(daemonSessionTimestamp))
          {
            reconnected = true;
          }
          else
          {
            if (log.isLoggable(Level.FINEST))
            {
              log.finest("reconnect timestamp unchanged or uninitialized, retrying");
            }
            try { Thread.sleep(5000); } catch (Exception e) { }
          }
        }
        catch (javax.baja.security.CancelledAuthenticationException cae)
        {
          if (log.isLoggable(Level.FINEST))
          {
            log.log(Level.FINEST, "CancelledAuthenticationException in reconnect (" + cae +
                "),  retrying...");
          }
          try {Thread.sleep(5000);} catch (Exception e) { }
        }
        catch (SecurityException se)
        {
          if (log.isLoggable(Level.FINEST))
          {
            log.log(Level.FINEST, "SecurityException in reconnect (" + se + "), retrying...");
          }
          try {Thread.sleep(5000);} catch (Exception e) { }
        }
        catch (SocketException se)
        {
          handleReconnectSocketException(se);
        }
        catch (LocalizableRuntimeException lre)
        {
          // Retries when authentication failed. It also digs through a BajaRuntimeException
          // wrapping an IOException that wraps a SocketException, and treats only that exact chain
          // as a socket failure; anything else is logged and rethrown.
          if (lre.getCause() instanceof SecurityException) // Auth failed
          {
            if (log.isLoggable(Level.FINEST))
            {
              log.log(Level.FINEST, "SecurityException in reconnect (" + lre.getCause() + "), retrying...");
            }
            try {Thread.sleep(5000);} catch (Exception e) { }
            continue;
          }
          else if (lre.getCause() instanceof BajaRuntimeException)
          {
            Exception interiorException = (BajaRuntimeException) lre.getCause();
            if (interiorException.getCause() instanceof IOException)
            {
              interiorException = (IOException) interiorException.getCause();
              if (interiorException.getCause() instanceof SocketException)
              {
                SocketException socketException = (SocketException) interiorException.getCause();
                handleReconnectSocketException(socketException);
                continue;
              }
            }
          }
          log.log(Level.SEVERE, "unrecoverable LocalizableRuntimeException in reconnect, re-throwing...", lre);
          throw lre;
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "unhandled Exception occurred in reconnect, re-throwing...", e);
          throw e;
        }
      }
      return reconnected;
    }
    finally
    {
      log.info("reconnect to " + getHost() + ":" + getPort() + " complete");
      if (log.isLoggable(Level.FINEST))
      {
        log.finest("leaving reconnect, successful = " + reconnected + ", time = " +
                      (System.currentTimeMillis() - entryMillis));
      }
      inReconnect = false;
    }
  }
  
  /**
   * A DaemonConnectException caused by an SSLException, such as a certificate problem, is
   * rethrown, since waiting will not fix it. Any other socket failure sleeps 5 seconds before the
   * next attempt.
   */
  private void handleReconnectSocketException(SocketException se) throws SocketException
  {
    boolean retry = true;
    if (se instanceof DaemonConnectException)
    {
      DaemonConnectException dce = (DaemonConnectException)se;
      // There was an SSL exception
      // For example, certificate expired or self signed
      if (dce.getCause() instanceof SSLException)
      {
        retry = false;
      }
    }
    if (retry)
    {
      if (log.isLoggable(Level.FINEST))
      {
        log.log(Level.FINEST, "SocketException in reconnect (" + se + "), retrying...");
      }
      try {Thread.sleep(5000);} catch (Exception e) { }
    }
    else
    {
      log.log(Level.SEVERE, "Unrecoverable SocketException in reconnect, re-throwing...", se);
      throw se;
    }
  }
  
  /**
   * Acts only when no authorization header is cached. If authorization was sent and the final step
   * is done, or there is no authenticator, the 401 is a failure unless it carries a session cookie
   * different from the current one. If none was sent, an authenticator is built from the challenge
   * and credentials are fetched from the client, failing when there is no client. Returns true to
   * retry, or throws through connectionFailed.
   */
  private boolean handleUnauthorizedResponse(HttpConnection conn,
                                             int cFlags, boolean authSet, long t0)
    throws ConnectException
  {
    if (cachedAuthorizationHeader == null)
    {
      if (authSet)
      {
        if ((getAuthenticator() == null) ||
            getAuthenticator().finalAuthorizationSet())
        {
          // don't fail if authentication just failed but
          // we got a new session id
          boolean useNewSession = false;
          if (getAuthenticator() != null)
          {
            Properties sessionCookie = Authenticator.parseHeader(conn, "Set-Cookie");
            if (sessionCookie != null)
            {
              String cookieValue = sessionCookie.getProperty("NIAGARA_DAEMON_SESSION_ID");
              if (cookieValue != null)
              {
                useNewSession = !("NIAGARA_DAEMON_SESSION_ID=" + cookieValue).equalsIgnoreCase(sessionId);
              }
              else
              {
                cookieValue = sessionCookie.getProperty("JSESSIONID");
                if (cookieValue != null)
                {
                  useNewSession = !("JSESSIONID=" + cookieValue).equalsIgnoreCase(sessionId);
                }
              }
            }
          }
          initAuthenticator(conn);
          if (!useNewSession)
          {
            connectionFailed(conn, cFlags, t0);
          }
        }
      }
      else
      {
        initAuthenticator(conn);
        if (getAuthenticator() == null ||
            !getAuthenticator().hasCredentials())
        {
          if (authenticationClient != null)
          {
            acquireCredentials();
          }
          else
          {
            connectionFailed(conn, cFlags, t0);
          }
        }
      }
    }
    // Caches the Authorization header just sent, so a retried request and new connections can
    // reuse it.
    if (getAuthenticator() != null && getAuthenticator().canReuseAuthorizationHeader())
    {
      cachedAuthorizationHeader = Authenticator.parseHeader(conn.getRequestHeader("Authorization"));
    }
    return true;
  }
  
  /**
   * Clears session secrets, closes the connection and builds an AuthenticationException with the
   * authenticator's failure message, or "unknown". Listeners are notified unless
   * FLAGS_NO_AUTH_NOTIFY is set. Always throws.
   */
  private void connectionFailed(HttpConnection conn, int cFlags, long t0)
  {
    sessionId = null;
    sessionKey = null;
    sessionCSRFToken = null;
    try
    {
      conn.close();
    }
    catch (Exception e)
    {
    }
    DaemonAuthenticationException cause =
      new DaemonAuthenticationException(getAuthenticator() != null ?
                                          getAuthenticator().getAuthenticationFailureMessage() :
                                          "unknown");
    AuthenticationException ae =
      new AuthenticationException(null, cause, getAuthenticator());
    if ((cFlags & FLAGS_NO_AUTH_NOTIFY) == 0)
    {
      notifyConnectionError(ae);
    }
    if (log.isLoggable(Level.FINE))
    {
      log.fine("getConnection " + host + " " + port + " " + 
                  conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(),25) +
                  " completed in " + (Clock.ticks()-t0) + "ms");
    }
    throw ae;
  }
  
  /**
   * Closes the connection, resets host properties so the next connect reloads, notifies listeners
   * and disconnects while keeping credentials. Cancellation and SSL-required exceptions are
   * rethrown as they are; everything else becomes connectError with the address, method and URI.
   * Never returns.
   */
  private void handleConnectionException(String pMethod, HttpConnection conn, String uri, long t0, Exception e)
  {
    try
    {
      conn.close();
    }
    catch (Exception e1)
    {
    }
    hostProperties.reset(); // Force on next connect
    notifyConnectionError(e);
    disconnect(false);
    if (log.isLoggable(Level.FINE))
    {
      log.fine("getConnection " + host + " " + port + " " + pMethod + " " + TextUtil.truncate(uri,25) + " completed in " + (Clock.ticks()-t0) + "ms");
    }
    if (e instanceof ICancelHint.CanceledException)
    {
      throw (ICancelHint.CanceledException) e;
    }
    else if (e instanceof DaemonSSLRequiredException)
    {
      throw (DaemonSSLRequiredException) e;
    }
    throw new LocalizableRuntimeException("platform",
                                          "DaemonSession.exception.connectError",
                                          new Object[]{getAddressString(), pMethod, uri}, e);
  }
  
  /**
   * Same cleanup as handleConnectionException. A ConnectException, including a
   * DaemonConnectException, is rethrown unchanged; any other SocketException is wrapped as a fatal
   * DaemonConnectException.
   */
  private void handleRetriesExceeded(HttpConnection conn, long t0, SocketException se)
    throws ConnectException
  {
    try
    {
      conn.close();
    }
    catch (Exception e)
    {
    }
    hostProperties.reset(); // Force on next connect
    notifyConnectionError(se);
    disconnect(false);
    if (se instanceof ConnectException)
    {
      if (log.isLoggable(Level.FINE))
      {
        log.fine("getConnection " + host + " " + port + " " + 
                 conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(),25) +
                 " completed in " + (Clock.ticks()-t0) + "ms");
      }
      throw (ConnectException) se;
    }
    if (log.isLoggable(Level.FINE))
    {
      log.fine("getConnection " + host + " " + port + " " +
               conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(),25) +
               " completed in " + (Clock.ticks()-t0) + "ms");
    }
    throw new DaemonConnectException(se, true);
  }

  /**
   * Flags are bits and combine: 4|16 = 20 clears credentials and disconnects.
   * FLAGS_CLEAR_CREDENTIALS drops the authenticator, cached header and session, so the next
   * request is challenged anew. CLOSE takes precedence over DISCONNECT. Only when neither applies
   * and credentials were kept are dirty host properties reloaded and the session marked connected,
   * unless that is suppressed.
   */
  private void handleConnectionFlags(String method, String uri, int connectionFlags, long t0) throws ConnectException
  {
    if ((connectionFlags & FLAGS_CLEAR_CREDENTIALS) > 0)
    {
      authenticator = null;
      cachedAuthorizationHeader = null;
      clearSessionId();
    }
    if ((connectionFlags & FLAGS_CLOSE) > 0)
    {
      close();
    }
    else if ((connectionFlags & FLAGS_DISCONNECT) > 0)
    {
      disconnect(false);
    }
    // the credentials were cleared, so don't re-initialize
    else if ((connectionFlags & FLAGS_CLEAR_CREDENTIALS) == 0)
    {
      initHostProperties(false);
      if ((connectionFlags & FLAGS_NO_CONNECTED_NOTIFY) == 0)
      {
        synchronized (BDaemonSession.this)
        {
          doConnected();
        }
      }
      if (log.isLoggable(Level.FINE))
      {
        log.fine("getConnection " + host + " " + port + " " + method + " " +
          TextUtil.truncate(uri,25) + " completed in " + (Clock.ticks()-t0) + "ms");
      }
    }
  }

  /**
   * Drains and closes the response, clears the session id, key and CSRF token, and resets host
   * properties. A 403 gives badBrand when no CSRF token had been held and badToken otherwise;
   * every other code gives DaemonResponseException.
   */
  private void handleInvalidResponse(String pMethod, HttpConnection conn,
                                     int rc, String uri, long t0)
  {
    readFully(conn); // consume the content
    sessionId = null;
    sessionKey = null;
    // Captured before the token is cleared, because the choice of 403 message depends on it.
    boolean tokenWasNull = (sessionCSRFToken == null);
    sessionCSRFToken = null;
    try
    {
      conn.close();
    }
    catch (Exception e)
    {
    }
    hostProperties.reset(); // Force on next connect
    if (log.isLoggable(Level.FINE))
    {
      log.fine("getConnection " + host + " " + port + " " + pMethod + " " +
        TextUtil.truncate(uri,25) + " completed in " + (Clock.ticks()-t0) + "ms");
    }
    if (rc == 403)
    {
      if (tokenWasNull)
      {
        throw new LocalizableRuntimeException("platform", "DaemonSession.exception.badBrand",
                                             new Object[]{Brand.getBrandId()});
      }
      else
      {
        throw new LocalizableRuntimeException("platform", "DaemonSession.exception.badToken");
      }
    }
    throw new DaemonResponseException(rc, getAddressString(), pMethod, uri);
  }

  /**
   * Parses the daemon's XML error into DaemonText, closes the connection, resets host properties
   * and throws DaemonResponseException with the daemon's message. In debug mode the body is
   * buffered and echoed to standard output first. A LocalizableRuntimeException is rethrown
   * unchanged; any other exception, such as an unreadable body, becomes badConnectResponse.
   */
  private void handleXMLResponse(String pMethod, HttpConnection conn,
                                 int rc, String uri, long t0)
  {
    try
    {
      XElem responseElem;
      // Some sort of standard error, process the content
      if (debug)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        byte[] buf = new byte[4096];
        int nRead;
        while ((nRead = in.read(buf, 0, buf.length)) > 0)
        {
          out.write(buf, 0, nRead);
        }
        if (debug)
        {
          out.writeTo(System.out);
        }
        responseElem =
          XParser.make(new ByteArrayInputStream(out.toByteArray())).parse();
      }
      else
      {
        responseElem = XParser.make(conn.getInputStream()).parse();
      }
      DaemonText daemonText = new DaemonText(responseElem);
      try
      {
        conn.close();
      }
      catch (Exception e)
      {
      }
      hostProperties.reset(); // Force on next connect
      if (log.isLoggable(Level.FINE))
      {
        log.fine("getConnection " + host + " " + port + " " + pMethod +
                    " " + TextUtil.truncate(uri,25) + " completed in " + (Clock.ticks()-t0) + "ms");
      }
      throw new DaemonResponseException(rc, getAddressString(), daemonText.message);
    }
    catch (LocalizableRuntimeException lre)
    {
      if (log.isLoggable(Level.FINE))
      {
        log.fine(" getConnection " + host + " " + port + " " + pMethod +
                    " " + TextUtil.truncate(uri,25) + " completed in " + (Clock.ticks()-t0) + "ms");
      }
      throw lre;
    }
    catch (Exception e)
    {
      try
      {
        conn.close();
      }
      catch (Exception e1)
      {
      }
      hostProperties.reset(); // Force on next connect
      if (log.isLoggable(Level.FINE))
      {
        log.fine("getConnection " + host + " " + port + " " + pMethod + 
                    " " + TextUtil.truncate(uri,25) + " completed in " + (Clock.ticks()-t0) + "ms");
      }
      throw new LocalizableRuntimeException("platform",
                                            "DaemonSession.exception.badConnectResponse",
                                            new Object[]{rc, getAddressString(), 
                                                         pMethod, uri});
    }
  }

  /**
   * Checks the server brand, then requires a Server header whose text after the last '/' is a
   * version. "x/4.10.1" gives 4.10.1, and text with no slash is used whole. Versions below 3 or
   * with a major above 4 are rejected: "3.8" passes, while "2.9" and "5.0" fail. A failure
   * notifies listeners, disconnects keeping credentials and throws.
   */
  private void validateResponse(HttpConnection conn, long t0)
  {
    checkServerBrand(conn);
    String serverHeader = conn.getResponseHeader("Server");
    if (serverHeader == null)
    {
      try
      {
        conn.close();
      }
      catch (Exception e)
      {
      }
      LocalizableRuntimeException lre =
        new LocalizableRuntimeException("platform", "daemon.session.versionError",
                                        new Object[]{ minimumRequiredMajorVersion,
                                                      getAddressString(),
                                                      "?"});
      notifyConnectionError(lre);
      disconnect(false);
      if (log.isLoggable(Level.FINE))
      {
        log.fine("getConnection " + host + " " + port + " " + 
                 conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(),25) +
                 " completed in " + (Clock.ticks()-t0) + "ms");
      }
      throw lre;
    }
    else
    {
      int ixSlash = serverHeader.lastIndexOf('/');
      Version serverVersion = new Version(serverHeader.substring(ixSlash + 1));
      if ((serverVersion.compareTo(minimumRequiredMajorVersion) < 0) || 
          (serverVersion.major() > maximumAllowedMajorVersion.major()))
          
      {
        String supportedRange;
        // With the current bounds the majors differ, so the range reads "[3, 4]".
        if (minimumRequiredMajorVersion.major() == maximumAllowedMajorVersion.major())
        {
          supportedRange = String.valueOf(maximumAllowedMajorVersion.major());
        }
        else
        {
          supportedRange = "[" + minimumRequiredMajorVersion.major() + ", " + maximumAllowedMajorVersion.major() + "]";
        }
        try
        {
          conn.close();
        }
        catch (Exception e)
        {
        }
        LocalizableRuntimeException lre =
          new LocalizableRuntimeException("platform", "daemon.session.versionRangeError",
                                          new Object[]{ supportedRange,
                                                        getAddressString(),
                                                        serverVersion});
        notifyConnectionError(lre);
        disconnect(false);
        if (log.isLoggable(Level.FINE))
        {
          log.fine("getConnection " + host + " " + port + " " + 
                   conn.getRequestMethod() + " " + TextUtil.truncate(conn.getUri(),25) +
                   " completed in " + (Clock.ticks()-t0) + "ms");
        }
        throw lre;
      }
    }
  }

  private boolean isSuccessResponseCode(int rc)
  {
    return ((rc > 99) && (rc < 300));    
  }

  /**
   * Sends the next request on an already open connection; any failure goes through
   * processException, which always throws.
   */
  private int sendNewRequest(HttpConnection conn, int rc, String uri)
    throws ConnectException
  {
    try
    {
      rc = conn.newRequest(uri);
    }
    catch (Exception e)
    {
      processException(e);
    }
    return rc;
  }

  /**
   * Content-Length is replaced, removing every existing copy, only when the length is known (0 or
   * more); -1 leaves it unset. With FLAGS_EXPECT_CONTINUE, any expect header is replaced by
   * "100-continue".
   */
  protected void addHeaders(String pMethod,long contentLength,int timeout, HttpConnection conn, int cFlags)
    throws SocketException
  {
    if (contentLength >= 0)
    {
      while (conn.getRequestHeader("Content-Length") != null)
      {
        conn.removeRequestHeader("Content-Length");
      }
      conn.setRequestHeader("Content-Length", contentLength);
    }
    addBrandHeader(conn);
    conn.setRequestMethod(pMethod);
    conn.setTimeout(timeout);
    if ((cFlags & FLAGS_EXPECT_CONTINUE) != 0)
    {
      conn.removeRequestHeader("expect");
      conn.setRequestHeader("expect", "100-continue");
    }
  }

  /**
   * Prefers the cached authorization header over building a new one. Returns whether authorization
   * was attached, and false when there is no authenticator.
   */
  protected boolean setAuthOnConnection(HttpConnection conn, String uri)
    throws IOException
  {
    boolean authSet;

    if (getAuthenticator() == null)
    {
      authSet = false;
    }
    else if (cachedAuthorizationHeader != null)
    {
      authSet = getAuthenticator().setAuthorization(conn, uri, cachedAuthorizationHeader);
    }
    else
    {
      authSet = getAuthenticator().setAuthorization(conn, uri);
    }

    return authSet;
  }

  /**
   * Connects inside a privileged block and returns the status code, or -1 for a null connection;
   * failures go through processException.
   */
  protected int connect(HttpConnection conn)
    throws ConnectException
  {
    int rc = -1;
    try
    {
      if (conn != null)
      {
        rc = AccessController.doPrivileged((PrivilegedExceptionAction<Integer>)conn::connect);
      }
    }
    catch (Exception e)
    {
      processException(e);
    }
    return rc;
  }

  /**
   * Overridable hook; the default opens an HttpConnection to this session's host and port for the
   * URI and applies the standard headers.
   */
  protected HttpConnection createNewConnection(String pMethod,
                                               long contentLength,
                                               int timeout, int connectionFlags, String uri)
    throws SocketException
  {
    HttpConnection conn = new HttpConnection(getHost(), getPort(), uri);
    return initConnection(conn, pMethod, contentLength, timeout, connectionFlags);
  }

  protected HttpConnection initConnection(HttpConnection conn, String pMethod, long contentLength, int timeout, int connectionFlags)
    throws SocketException
  {
    addHeaders(pMethod, contentLength, timeout, conn, connectionFlags);
    return conn;
  }

  // Packaging of utility methods
  static String readFully(HttpConnection conn)
  {
    try
    {
      byte[] buf = new byte[1024];
      BufferedInputStream is =
        new BufferedInputStream(conn.getInputStream());
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      for (int nbytes; (nbytes = is.read(buf, 0, 1024)) > 0; )
      {
        os.write(buf, 0, nbytes);
      }
      return os.toString();
    }
    catch (Exception e)
    {
      if (debug)
      {
        e.printStackTrace();
      }
    }
    return null;
  }    

  /**
   * A null hint never counts as cancelled.
   */
  public static boolean canceled(ICancelHint i)
  {
    return ((i != null) && i.isCanceled());
  }

  public static void checkCanceled(ICancelHint i)
  {
    if (canceled(i))
    {
      throw new ICancelHint.CanceledException();
    }
  }

  // Auth methods
  
  public boolean isSecure()
  {
    return getHost() instanceof BLocalHost;
  }

  public BIUserCredentials requestUsername(AuthenticationRealm realm)
  {
    BICredentials credentials = getCredentials();
    if (credentials instanceof BIUserCredentials)
    {
      return (BIUserCredentials) credentials;
    }
    return null;
  }

  /**
   * Implements the AuthenticationClient callback without prompting: it returns the authenticator's
   * current credentials for any realm, scheme or step. With the default client, acquireCredentials
   * therefore gets back what it already holds, and a null result is treated as a cancellation.
   */
  public BICredentials requestInformation(
    AuthenticationRealm realm, String schemeName, int step, BIObject seedInfo)
  {
    return getCredentials();
  }

  /**
   * Duplicates are ignored. The set is a HashSet, so the notification order is unspecified.
   */
  public void addListener(DaemonSessionListener listener)
  {
    if (!listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  public void removeListener(DaemonSessionListener listener)
  {
    listeners.remove(listener);
  }

  protected void notifyConnected()
  {
    for (DaemonSessionListener listener : listeners)
    {
      listener.sessionConnected(this);
    }
  }

  protected void notifyDisconnected()
  {
    for (DaemonSessionListener listener : listeners)
    {
      listener.sessionDisconnected(this);
    }
  }

  protected void notifyConnectionError(Throwable reason)
  {
    for (DaemonSessionListener listener : listeners)
    {
      listener.sessionConnectionError(this, reason);
    }
  }

  // Stream

  public static class Stream extends FilterInputStream
  {
    public Stream(HttpConnection pConn)
      throws IOException
    {
      super(pConn.getInputStream());
      conn = pConn;
    }

    public String getContentType()
    {
      return conn.getResponseHeader("Content-Type");
    }

    /**
     * The connection is closed even if closing the stream throws; errors from closing the
     * connection are ignored.
     */
    public void close()
      throws IOException
    {
      try
      {
        super.close();
      }
      finally
      {
        try
        {
          conn.close();
        }
        catch (Exception e)
        {
        }
      }
    }

    private final HttpConnection conn;
  }

  /**
   * Overridable hook; the default never asks for a downgrade.
   */
  public boolean shouldDowngrade(BPlatformSSLSettings newSettings)
  {
    return false;
  }
  
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BDaemonSession.class);

  private static final BIcon iconConnected = BIcon.std("platform.png");
  private static final BIcon iconDisconnected = BIcon.std("platformDisconnected.png");
  private static final BIcon fipsBadge = BIcon.std("badges/fips.png");
  
  /**
   * Adds a FIPS badge over the connected icon when the host properties report FIPS.
   */
  public BIcon getIcon()
  {
    if (isConnected())
    { 
      if (hostProperties.isFips())
      {
        return (BIcon.make(iconConnected, fipsBadge));
      }
      else
      {
        return iconConnected;
      }
    }
    return iconDisconnected;
  }
  

  /**
   * Cached until doConnected or disconnect clears it. When connected, it keeps the registry agents
   * for this type but drops nav-node views without a matching nav node. It then sorts by display
   * name and pushes the session agent and the two container views up. When disconnected, every
   * workbench view except the nav container is removed. A missing workbench type stops the
   * processing and leaves the list as built so far.
   */
  public AgentList getAgents(Context cx)
  {
    if (isConnected())
    {
      if (agentList == null)
      {
        agentList = Sys.getRegistry().getAgents(getType().getTypeInfo());
  
        try
        {
          AgentList allNavNodeList = getAgentList().filter(AgentFilter.is("workbench:WbView"));
          allNavNodeList.remove("workbench:NavContainerView");
          allNavNodeList.remove("platDaemon:PlatformSessionListView");
          AgentInfo[] allNavNodes = allNavNodeList.list();
          filterNavNodes(allNavNodes);
          
          AgentTypeComparator comp = new AgentTypeComparator(cx);
          sortAgentList(comp);
          setDefaultAgent();
          agentList.toTop("workbench:NavContainerView");
          agentList.toTop("platDaemon:PlatformSessionListView");
        }
        catch (TypeNotFoundException e) {}
      }
    }
    else
    {
      if (agentList == null)
      {
        agentList = super.getAgents(cx);
        try
        {
          AgentList viewList = getAgentList().filter(AgentFilter.is("workbench:WbView"));
          viewList.remove("workbench:NavContainerView");
          agentList.remove(viewList);
          Comparator<AgentInfo> comp = new AgentTypeComparator(cx);
          sortAgentList(comp);  
          setDefaultAgent();
        }
        catch (TypeNotFoundException e) {}
      }
    }
    return agentList;
  }

  /**
   * Each view's nav name comes from its module lexicon key "<TypeName>.navName", defaulting to the
   * type name. Views with no such nav node, and agents that are not NAgentInfo, are removed.
   */
  private void filterNavNodes(AgentInfo[] allNavNodes)
  {
    for (AgentInfo navNode : allNavNodes)
    {
      if (navNode instanceof NAgentInfo)
      {
        TypeInfo ti = ((NAgentInfo) navNode).getTypeInfo();
        String navName =
                Lexicon.make(ti.getModuleName()).get(ti.getTypeName() + ".navName", ti.getTypeName());
        if (getNavNode(navName) == null)
        {
          agentList.remove(navNode);
        }
      }
      else
      {
        agentList.remove(navNode);
      }
    }
  }

  /**
   * Exchange sort done in place with swap. [C, A, B] becomes [A, C, B] when i=0, then [A, B, C]
   * when i=1 swaps C and B.
   */
  private void sortAgentList(Comparator<AgentInfo> comp)
  {
    if (agentList.size() > 1)
    {
      for (int i = 0; i < (agentList.size() - 1); i++)
      {
        for (int j = i + 1; j < agentList.size(); j++)
        {
          if (comp.compare(agentList.get(i), agentList.get(j)) > 0)
          {
            agentList.swap(i, j);
          }
        }
      }
    }
  }

  /**
   * Overridable; subclasses choose which agent is moved up as the default.
   */
  protected void setDefaultAgent()
  {
    getAgentList().toTop("platform:DaemonSessionAgent");
  }

  private class AgentTypeComparator
    implements Comparator<AgentInfo>
  {
    public AgentTypeComparator(Context cx)
    {
      context = cx;
    }
    
    /**
     * Orders agents by display name as localized for the given context.
     */
    public int compare(AgentInfo ai1, AgentInfo ai2)
    {
      return ai1.getDisplayName(context).compareTo(ai2.getDisplayName(context));
    }
    
    private final Context context;
  }
  
  /**
   * null means the agent list must be rebuilt on the next getAgents call.
   */
  private AgentList agentList = null;
  
  /**
   * Set from the niagara.daemonsession.debug system property; when on, the default timeout also
   * becomes 0, which is infinite.
   */
  public static boolean debug = false;
  public static final int INFINITE_TIMEOUT = 0;
  /**
   * Milliseconds; the niagara.daemonsession.timeout system property can override it, except in
   * debug mode.
   */
  public static int DEFAULT_TIMEOUT = 60000;
  /**
   * Compared against Clock.ticks differences in connect, to force a fresh connect after this long.
   */
  private static final long FIVE_MINUTES = 5 * 60 * 1000L;
  public static final int STATION_OVERRIDE_NONE = 0;
  public static final int STATION_OVERRIDE_START = 1;
  public static final int STATION_OVERRIDE_STOP = 2;
  public static final int PORT_UNKNOWN = -1;
  public static final int UNKNOWN_CONTENT_LENGTH = -1;
  /**
   * Servers older than version 3, or with a major version above 4, fail validateResponse.
   */
  private static Version minimumRequiredMajorVersion = new Version("3");
  private static Version maximumAllowedMajorVersion = new Version("4");
  private static RebootMessage rebootMessage = new RebootMessage(false);
  private static RebootMessage forceRebootMessage = new RebootMessage(true);
  private static String[] brandIdHolder = null;
  /**
   * Bit flags combined with OR and checked with masks in getConnection and handleConnectionFlags.
   */
  public static final int FLAGS_NONE = 0;
  public static final int FLAGS_NO_CONNECTED_NOTIFY = 1;
  public static final int FLAGS_NO_AUTH_NOTIFY = 2;
  public static final int FLAGS_DISCONNECT = 4;
  public static final int FLAGS_CLOSE = 8;
  public static final int FLAGS_CLEAR_CREDENTIALS = 16;
  public static final int FLAGS_EXPECT_CONTINUE = 32;
  /**
   * Upper bound on the body bytes read from a redirect before its connection is closed.
   */
  private static final int MAX_REDIRECT_PAYLOAD = 75;
  
  static
  {
    // Read in a privileged block because system property access may be restricted by a security
    // manager.
    debug = AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> Boolean.getBoolean("niagara.daemonsession.debug"));
    if (debug)
    {
      DEFAULT_TIMEOUT = 0;
    }
    else
    {
      DEFAULT_TIMEOUT =
        AccessController.doPrivileged((PrivilegedAction<Integer>) () -> Integer.getInteger("niagara.daemonsession.timeout", DEFAULT_TIMEOUT));
    }
  }

  protected AgentList getAgentList()
  {
    return agentList;
  }
  
  /**
   * false only while setCredentials probes the daemon with manually supplied credentials.
   */
  private boolean useAuthenticationClient = true;
  
  private BICredentials manualAuthenticationClientCredentials = null;
  /**
   * Parsed Authorization header reused on new connections. It is cleared on credential changes, on
   * disconnect with clearing, for 4.3 and later daemons, and by FLAGS_CLEAR_CREDENTIALS.
   */
  private Properties cachedAuthorizationHeader;
  private final BHost host;
  private final int port;
  private BOrd ordInHost;
  private final BOrd absOrd;
  /**
   * Created from the first 401 challenge and replaced on later challenges; null until then.
   */
  private Authenticator authenticator;
  /**
   * Defaults to this session, which answers with the credentials it already holds.
   */
  private AuthenticationClient authenticationClient = this;
  private final BHostProperties hostProperties;
  /**
   * Ticks of the last successful request; set to 0 on disconnect so the next connect does a full
   * reconnection.
   */
  private long lastConnectTicks;
  private long lastConnectedTime;
  protected BSessionNavNodeFactory[] navFactories = null;
  private boolean connected = false;
  public static Logger log = Logger.getLogger("platform.daemonSession");
  private final Set<DaemonSessionListener> listeners = new HashSet<>();
  /**
   * inInit and the initializing monitor together guard host property loading against recursion and
   * let readers wait.
   */
  private boolean inInit = false;
  private final Object initializing = new Object();

  private boolean localNiagaraHome = false;
  private boolean localNiagaraUserHome = false;
  /**
   * false only for the first request after the session id is cleared, which then omits the cookie.
   */
  private boolean reuseSession = true;
  /**
   * Stored as "NAME=value" with the cookie text that follows, which must contain a ';'.
   */
  private String sessionId = null;
  SessionKey sessionKey = null;
  String sessionCSRFToken = null;
  public static final String CSRF_TOKEN_KEY = "csrfToken";
  boolean allowTokenRotation = true;  // don't allow the flag to get stuck in this state if something fails updating the CSRF token.
  private boolean inReconnect = false;


  /**
   * Cached pool used by websocket clients. Its threads are daemon threads at minimum priority,
   * created with the access context captured here; a JVM shutdown hook stops the pool.
   */
  private static ExecutorService wsExecutorService;
  /**
   * Cached after the first call, including the fallback used when the request fails.
   */
  private PasswordStrength platformPasswordStrength = null;
  static {

      // create a daemon thread exec pool with all the privileges of this thread
      SecurityManager securityManager = System.getSecurityManager();

      wsExecutorService = Executors.newCachedThreadPool(new PrivilegedNamedThreadFactory("DSWSClientThread",
              securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup(),
              AccessController.doPrivileged((PrivilegedAction<AccessControlContext>) AccessController::getContext),
              (t) -> {
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
              }));

      try {
        // register a shutdown hook that closes the thread pool
        AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {
          Runtime.getRuntime().addShutdownHook(new Thread(() -> wsExecutorService.shutdownNow()));
          return null;
        });
      } catch (PrivilegedActionException pae) {
        pae.printStackTrace();
      }
  }
  
  /**
   * Shared constants cover plain retry and no-retry; CSRF rotation builds its own instance whose
   * retryUri replaces the URI on the next pass.
   */
  private static class RequestRetryCriteria
  {
    static RequestRetryCriteria RETRY_CONNECTION = new RequestRetryCriteria(true, null);
    static RequestRetryCriteria NO_RETRY_CONNECTION = new RequestRetryCriteria(false, null);
    String retryUri;
    boolean retryConnection;
    
    RequestRetryCriteria(boolean retryConnection, String retryUri)
    {
      this.retryConnection = retryConnection;
      this.retryUri = retryUri;
    }
  }
  
  /**
   * The message comes from the summary cause, while getCause returns the outer exception. fatal
   * turns off getConnection's single retry and also decides whether reconnect keeps polling.
   */
  public static class DaemonConnectException extends ConnectException
  {
    public DaemonConnectException(Throwable cause, boolean fatal)
    {
      this(cause, cause, fatal);
    }
    
    public DaemonConnectException(Throwable outerCause, Throwable summaryCause, boolean fatal)
    {
      super(summaryCause.getMessage());
      this.outerCause = outerCause;
      this.summaryCause = summaryCause;
      this.fatal = fatal;
    }

    public boolean isFatal()
    {
      return fatal;
    }

    public Throwable getCause()
    {
      return outerCause;
    }

    public String toString()
    {
      return "DaemonConnectException: " + summaryCause.toString();
    }

    private final Throwable outerCause;
    private final Throwable summaryCause;
    private final boolean fatal;

    private static final long serialVersionUID = -5676780596552830726L;
  }
  
  /**
   * Requires a session key, obtained from key exchange or derived from the session id. A ping to
   * "sharedKey?ping=true" first makes sure the session is live; its response can also refresh the
   * key. A named secret is then derived from the key and registered with the daemon before being
   * returned.
   */
  public final SharedSecretKey generateSharedSecretKey(String name)
          throws ConnectException
  {
    if (sessionKey == null)
    {
      String errorMessage = Lexicon.make(BDaemonSession.class).get("DaemonSession.noSessionKey");
      throw new SecurityException(errorMessage);
    }

    // Make sure we are connected
    sendMessage("sharedKey?ping=true", DEFAULT_TIMEOUT);

    if (log.isLoggable(Level.FINEST))
      log.finest(host + " " + port + " generating a new shared secret key \"" + name + "\"");

    SharedSecretKey sharedKey = sessionKey.generateSharedSecret(name);
    sendMessage(new InitializeSharedSecretKeyMessage(sharedKey));
    return sharedKey;
  }

  /**
   * Only encryptable messages that ask for a shared key get one. The key name includes the
   * message's hashCode, so each message object gets its own key.
   */
  protected final void verifySharedSecretKey(DaemonMessage message)
          throws ConnectException
  {
    if (message instanceof EncryptableDaemonMessage)
    {
      EncryptableDaemonMessage encryptableMessage = (EncryptableDaemonMessage)message;
      if (encryptableMessage.requiresSharedKey())
      {
        encryptableMessage.setSharedKey(generateSharedSecretKey("daemonSession_generic_" + message.hashCode()));
      }
    }
  }
  
  /**
   * Runs only when the authenticator lacks secure key exchange or has it disabled, and only when
   * there is no key yet or an update is forced. The key comes from the username bytes and the hex
   * value between '=' and the first ';' of the session id: "JSESSIONID=0a1b;..." yields the bytes
   * 0x0a 0x1b.
   */
  private void updateSessionKeyFromSessionId(boolean forceUpdate)
  {
    if (sessionId != null &&
            getAuthenticator() != null &&
            (!getAuthenticator().supportsSecureKeyExchange() ||
            !getAuthenticator().keyExchangeEnabled()) &&
            (sessionKey == null ||
                    forceUpdate))
    {
      if (log.isLoggable(Level.FINEST))
        log.finest(host + " " + port + " creating a new session key from the session id");
      sessionKey = SessionKey.make(
              getAuthenticator().getUserAndPwd().getUsername().getBytes(),
              ByteArrayUtil.hexStringToBytes(sessionId.substring(sessionId.indexOf("=") + 1, sessionId.indexOf(";"))));
    }
  }
  
  /**
   * The first token wins; callers that need to replace one set the field to null beforehand.
   */
  private void updateSessionCsrfToken(String csrfToken)
  {
    if (sessionCSRFToken == null)
    {
      if (log.isLoggable(Level.FINEST))
      {
        log.finest(host + " " + port + " updating CSRF token");
      }
      sessionCSRFToken = csrfToken;
    }
    else if (log.isLoggable(Level.FINEST))
    {
      log.finest(host + " " + port + " ignored new CSRF token, session already contains a token");
    }
  }
  
  public String getSessionCSRFToken()
  {
    return sessionCSRFToken;
  }

  /**
   * Fetched once from the daemon and cached. Any failure caches a fixed fallback, so a failure on
   * the first call is not retried.
   */
  public PasswordStrength getPlatformPasswordStrengthRequirements()
  {
    if (platformPasswordStrength == null)
    {
      try
      {
        XElem passwordStrengthElem = XParser.make(getInputStream(new GetPasswordStrengthMessage())).parse();
        platformPasswordStrength = PasswordStrength.makeFromXElem(passwordStrengthElem);
      } catch (Exception e)
      {
        platformPasswordStrength = new PasswordStrength(10,1,1,1, 0);
      }
    }

    return platformPasswordStrength;
  }
  /**
   * Append context to the message consistently across all daemon sessions.
   */
  public String prepareMessageUri(DaemonMessage message)
  {
    StringBuilder messageUri =  new StringBuilder(message.getMessageString());
    if (message.isStateChangeMessage())
    {
      if (sessionCSRFToken != null)
      {
        if (log.isLoggable(Level.FINEST))
          log.finest(host + " " + port + " adding CSRF token to Daemon Message with URI '" + TextUtil.truncate(message.getMessageString(), 200) + "...'");
  
        if (!message.getMessageString().contains("?"))
        {
          messageUri.append("?");
        }
        else
        {
          messageUri.append("&");
        }
        messageUri.append(CSRF_TOKEN_KEY).append("=").append(HttpUtil.encodeUrl((sessionCSRFToken)));
      }
      else if ((getHostProperties().isNiagara4())
              && (new Version(getHostProperties().getDaemonVersion()).compareTo(new Version("4.4.62.0")) >= 0))
      {
        // Daemon >= 4.4.62.0 requires CSRF tokens on requests that change state
        log.severe("sending Daemon Message '" + TextUtil.truncate(message.getMessageString(), 25) + "...' that changes state without CSRF token, failure likely!");
        if (log.isLoggable(Level.ALL))
        {
          Thread.dumpStack();
        }
      }
    }
    return messageUri.toString();
  }

}
