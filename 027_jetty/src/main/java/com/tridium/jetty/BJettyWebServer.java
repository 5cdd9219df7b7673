/*
 * Runs the station's embedded Jetty HTTP and HTTPS server as a Niagara web server component.
 * doStartWebServer builds a fresh session manager, thread pool and Server, and adds the http and
 * https connectors the web service enables. It then builds context handlers: one per module web
 * app, one per registered BWebServlet, and a root context. Each context gets the same security
 * constraint, filter chain, login servlets and shared session manager. These are wrapped in a
 * handler collection with optional gzip, request logging and diagnostics, under a TRACE-blocking
 * wrapper, and started. Servlets registered later are added to the live collection through
 * byServletName and byHandler, property changes either retune the pool or request log in place or
 * schedule a restart, and validators keep thread counts within what the connectors need.
 */
package com.tridium.jetty;

import com.tridium.crypto.core.io.CoreCryptoManager;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.jettyWrapper.JettyThreadUtil;
import com.tridium.jettyWrapper.JettyUtil;
import com.tridium.nre.diagnostics.DiagnosticUtil;
import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.nre.security.SecurityInitializer;
import com.tridium.sys.module.ModuleManager;
import com.tridium.sys.module.NModule;
import com.tridium.sys.registry.NModuleInfo;
import com.tridium.web.BProfileFilterFactory;
import com.tridium.web.filters.AddSubjectFilter;
import com.tridium.web.filters.ContextFilter;
import com.tridium.web.filters.LocaleFilter;
import com.tridium.web.filters.TridiumSecurityFilter;
import com.tridium.web.servlets.LoginFileServlet;
import com.tridium.web.servlets.LoginServlet;
import com.tridium.web.servlets.LogoutServlet;
import com.tridium.web.servlets.PreloginServlet;
import com.tridium.web.servlets.WebStartServlet;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.nre.security.ServerTlsParameters;
import javax.baja.nre.security.TlsCipherSuiteGroup;
import javax.baja.registry.TypeInfo;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.spy.Spy;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BFacets;
import javax.baja.sys.BNumber;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.IPropertyValidator;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.Validatable;
import javax.baja.util.Lexicon;
import javax.baja.web.BWebServer;
import javax.baja.web.BWebService;
import javax.baja.web.BWebServlet;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SessionCookieConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.deploy.App;
import org.eclipse.jetty.deploy.DeploymentManager;
import org.eclipse.jetty.deploy.providers.WebAppProvider;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.io.ConnectionStatistics;
import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.security.Authenticator;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnectionStatistics;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SessionManager;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.MultiException;
import org.eclipse.jetty.util.component.Container;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * BJettyWebServer provides the functionality for the Jetty-based web server.
 * It manages a Jetty Server instance.
 * <p>
 * It is the registered implementation for the {@link BWebServer} service.
 * It listens on the http/https sockets, loads the webApps and sets up
 * the filter chains for the registered WebServlets.
 */
@NiagaraType
@NiagaraProperties({
                     // The minThreads default and its minimum facet are the same expression: the
                     // larger of 4 and the base thread count JettyThreadUtil derives from the
                     // processor count, so on a host with many cores both the default and the
                     // floor rise together.
                     @NiagaraProperty(name = "minThreads",
                                         type = "int",
                                         defaultValue =
                                           "Math.max(4, JettyThreadUtil.getBaseThreadCount(Runtime.getRuntime().availableProcessors()))",
                                         facets = @Facet(name = "BFacets.MIN",
                                           value =
                                                   "Math.max(4, JettyThreadUtil.getBaseThreadCount(Runtime.getRuntime().availableProcessors()))")),
                     @NiagaraProperty(name = "maxThreads",
                                        type = "int",
                                        defaultValue = "30"),
                     @NiagaraProperty(name = "threadIdleTimeout",
                                           type = "baja:RelTime",
                                           defaultValue = "BRelTime.makeMinutes(5)",
                                           facets = @Facet(name = "BFacets.MIN",
                                             value = "BRelTime.makeSeconds(1)")),
                     @NiagaraProperty(name = "httpConnectorSettings",
                                       type = "BJettyServerConnector",
                                      defaultValue = "new BJettyServerConnector()",
                                      flags = 4),
                     @NiagaraProperty(name = "httpsConnectorSettings",
                                      type = "BJettyServerConnector",
                                      defaultValue = "new BJettyServerConnector()",
                                      flags = 4),
                     @NiagaraProperty(name = "acceptorPriorityDelta",
                                      type = "int",
                                      defaultValue = "0",
                                      facets = {@Facet(name = "BFacets.MIN",
                                                       value = "Thread.MIN_PRIORITY - Thread.NORM_PRIORITY"),
                                                @Facet(name = "BFacets.MAX",
                                                       value = "Thread.MAX_PRIORITY - Thread.NORM_PRIORITY")},
                                      flags = 4),
                     @NiagaraProperty(name = "NCSALog",
                                       type = "BNCSARequestLog",
                                       defaultValue = "new BNCSARequestLog()"),
                     @NiagaraProperty(name = "diagnosticsEnabled",
                                     type = "boolean",
                                     defaultValue = "false")
                   })
public final class BJettyWebServer
  extends BWebServer
{


  //region Properties
  /**
   * The minimum number of threads allocated to the thread pool.
   */
  public int getMinThreads() { return getInt(minThreads); }
  public void setMinThreads(int v) { setInt(minThreads, v, null); }
  // This default is evaluated once when the class loads, and getSlotFacets reads it back through
  // getDefaultValue to compute the lowest value offered for maxThreads, so both bounds follow the
  // processor count seen at class load.
  public static final Property minThreads = newProperty(0, Math.max(4, JettyThreadUtil.getBaseThreadCount(Runtime.getRuntime()
          .availableProcessors())), BFacets.make(BFacets.MIN, Math.max(4, JettyThreadUtil.getBaseThreadCount(Runtime.getRuntime()
          .availableProcessors()))));

  /**
   * The maximum number of threads allocated to the thread pool.
   */
  public int getMaxThreads() { return getInt(maxThreads); }
  public void setMaxThreads(int v) { setInt(maxThreads, v, null); }
  // A default of 30 is not enforced here; ThreadCountPropertyValidator rejects any maxThreads
  // below minThreads or below calcMinNeededThreads, and ConnectorThreadPropertyValidator compares
  // connector changes against this value.
  public static final Property maxThreads = newProperty(0, 30, null);

  /**
   * Tells the maximum time to keep a thread idle before removing it.
   */
  public BRelTime getThreadIdleTimeout() { return (BRelTime)get(threadIdleTimeout); }
  public void setThreadIdleTimeout(BRelTime v) { set(threadIdleTimeout, v, null); }
  // updateThreadPool hands this to the pool as an int of milliseconds, so the five-minute default
  // becomes 300000; the facet keeps it at one second or more.
  public static final Property threadIdleTimeout = newProperty(0, BRelTime
          .makeMinutes(5), BFacets.make(BFacets.MIN,
          BRelTime.makeSeconds(1)));

  /**
   * Settings for the ServerConnector that handles incoming http connections.
   */
  public BJettyServerConnector getHttpConnectorSettings() { return (BJettyServerConnector)get(httpConnectorSettings); }
  public void setHttpConnectorSettings(BJettyServerConnector v) { set(httpConnectorSettings, v, null); }
  // Both connector settings share this type, and calcThreadsFromProperties and
  // getPropertyValidator find them by type rather than by name, so every property of this type
  // counts toward the thread need whether or not its listener is enabled.
  public static final Property httpConnectorSettings = newProperty(4, new BJettyServerConnector(), null);

  /**
   * Settings for the ServerConnector that handles incoming https connections.
   */
  public BJettyServerConnector getHttpsConnectorSettings() { return (BJettyServerConnector)get(httpsConnectorSettings); }
  public void setHttpsConnectorSettings(BJettyServerConnector v) { set(httpsConnectorSettings, v, null); }
  // Read only when https is enabled at start; as with http, its acceptor count is replaced by 0 on
  // QNX.
  public static final Property httpsConnectorSettings = newProperty(4, new BJettyServerConnector(), null);

  /**
   * Delta in priority (relative to normal priority) for the acceptor threads.
   */
  public int getAcceptorPriorityDelta() { return getInt(acceptorPriorityDelta); }
  public void setAcceptorPriorityDelta(int v) { setInt(acceptorPriorityDelta, v, null); }
  // The facets keep normal priority plus the delta inside Java's priority range:
  // Thread.MIN_PRIORITY 1 minus NORM_PRIORITY 5 gives -4, and MAX_PRIORITY 10 minus 5 gives 5,
  // matching the annotation.
  public static final Property acceptorPriorityDelta = newProperty(4, 0, BFacets.make(BFacets.make(BFacets.MIN, -4), BFacets.make(BFacets.MAX, 5)));

  /**
   * Web log file settings.
   */
  public BNCSARequestLog getNCSALog() { return (BNCSARequestLog)get(NCSALog); }
  public void setNCSALog(BNCSARequestLog v) { set(NCSALog, v, null); }
  // Changes to this property are routed to updateLoggingConfiguration by changed, so log options
  // apply to the running request log instead of forcing a full restart.
  public static final Property NCSALog = newProperty(0, new BNCSARequestLog(), null);

  // Read only while the server is being built: when true at start it adds the MBean container, the
  // statistics and benchmark handlers, a timing filter per context and per-connector statistics
  // spies; since it is not in restartBlacklist, changing it schedules a restart.
  public boolean getDiagnosticsEnabled() { return getBoolean(diagnosticsEnabled); }
  public void setDiagnosticsEnabled(boolean v) { setBoolean(diagnosticsEnabled, v, null); }
  public static final Property diagnosticsEnabled = newProperty(0, false, null);



  //endregion Properties

  //region Type
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJettyWebServer.class);
  //endregion

  //region Lifecycle

  @Override
  public void serviceStarted()
    throws Exception
  {
    super.serviceStarted();
    addJettySpy();

    // The list is static, so it is built once per VM by the first instance to start; later starts
    // and other instances reuse it without querying the registry again.
    if (profileFilterFactories == null)
    {
      // Every concrete BProfileFilterFactory type in the registry is considered, and
      // isProfileFilterFactoryAllowed drops those that should not be installed before
      // configureNiagaraWebApp ever instantiates them.
      List<TypeInfo> list =
        Arrays.stream(Sys.getRegistry().getConcreteTypes(BProfileFilterFactory.TYPE.getTypeInfo()))
          .filter(BProfileFilterFactory::isProfileFilterFactoryAllowed)
          .collect(Collectors.toList());
      // Wrapped read-only because the same collection is iterated by configureNiagaraWebApp for
      // every context, including servlets registered from other threads.
      profileFilterFactories = Collections.unmodifiableList(list);
    }
  }

  @Override
  public void serviceStopped()
    throws Exception
  {
    super.serviceStopped();
    // Removes the spy directory that serviceStarted installed, which also drops any connector
    // statistics spies hanging under it.
    removeJettySpy();
  }

  @Override
  public Type[] getServiceTypes() { return new Type[]{ TYPE, BWebServer.TYPE }; }

  @Override
  public void doStartWebServer()
    throws Exception
  {
    // Only a running server short-circuits; a server that exists but is stopped falls through and
    // is replaced entirely by a new instance below.
    if (jetty != null && jetty.isRunning()) // dont start web server if running
    {
      log.fine("Jetty server already started.");
      return;
    }

    try
    {
      // Cleared first so it is true only when this start installs a RequestLogHandler;
      // updateLoggingConfiguration uses it to decide whether enabling the log needs a restart.
      logHandlerSet = false;

      // Routes Jetty's own logging through NiagaraLogger before any Jetty component is created.
      Log.setLog(NiagaraLogger.defaultLogger);

      // Statistics spies point at the previous run's connectors, which are about to be replaced;
      // they are re-added after start when diagnostics are on.
      removeAllJettyStatisticsSpy();

      // The authenticator survives restarts and is created only the first time; per-start settings
      // such as web start are pushed into it further down.
      if (authenticator == null)
      {
        authenticator = new NiagaraAuthenticator();
      }

      //region sessions
      if(sessManager != null)
      {
        // The previous manager's sessions are shut down and the manager stopped and destroyed
        // before replacement, so no session from an earlier run remains valid after a restart.
        NiagaraSessionManager sessionManager = (NiagaraSessionManager)sessManager;
        sessionManager.shutdownSessions();
        sessionManager.stop();
        sessionManager.destroy();
        sessManager = null;
      }

      // station supplies its own session manager
      sessManager = new NiagaraSessionManager();
      // Every context built later shares this one manager, so the cookie path is set to "/" to
      // make a single session cookie cover module apps, servlet contexts and the root alike.
      SessionCookieConfig sessionCookieConfig = sessManager.getSessionCookieConfig();
      sessionCookieConfig.setPath("/");
      sessManager.addEventListener(new WebLogoutAuditor());
      //endregion sessions

      //region Logging
      ncsaRequestLog = new NCSARequestLog();
      //endregion

      //region Threadpool, Server
      AccessController.doPrivileged((PrivilegedAction<Void>)() ->
      {
        // Pool and Server are created inside the privileged block so that creating their threads
        // and registering beans are not refused by a caller's restricted permissions.
        threadPool = new QueuedThreadPool( );
        threadPool.setName( "Jetty:ThreadPool" );
        // Passing the pool into the constructor makes it the server's executor, so
        // updateThreadPool below and later property changes tune the same pool the server uses.
        jetty = new Server( threadPool );

        //region Server settings
        jetty.addBean(new ScheduledExecutorScheduler()); // for timeout checking
        if(getDiagnosticsEnabled())
        {
          // Registers Jetty components with the platform MBean server so they appear over JMX;
          // only done with diagnostics on.
          MBeanContainer mBeanContainer = new MBeanContainer(ManagementFactory.getPlatformMBeanServer());
          jetty.addEventListener(mBeanContainer);
          jetty.addBean(mBeanContainer);

          jetty.addBean(Log.getLog());
        }

        // setStopAtShutdown registers a JVM shutdown hook that stops the server, and the 15000 ms
        // stop timeout bounds how long a graceful stop may wait for in-flight requests.
        jetty.setStopAtShutdown(true);
        jetty.setStopTimeout(15000);

        // Session ids come from NiagaraSessionIdManager at server level, while sessions themselves
        // live in the per-start sessManager.
        jetty.setSessionIdManager( new NiagaraSessionIdManager() );

        // Must run after threadPool is assigned above, because updateThreadPool does nothing while
        // the field is null.
        updateThreadPool();
        //endregion
        return null;
      });

      BWebService service = getWebService();


      // Each connector copies this base configuration, so customizers and buffer sizes added for
      // one listener never leak into the other.
      HttpConfiguration baseHttpConfig =JettyUtil.makeBasicHttpConfiguration();

      //region Http Connector: http lsnr
      if(service.getHttpEnabled())
      {
        // get fresh config and supply specific params for this lsnr
        HttpConfiguration config = new HttpConfiguration(baseHttpConfig);
        // Buffer sizes are applied only where the connector settings hold positive values;
        // otherwise Jetty's defaults remain.
        BJettyServerConnector serverConnectorConfig = getHttpConnectorSettings();
        applyServerConfig(serverConnectorConfig, config);
        // ForwardedRequestCustomizer makes requests reflect the host, scheme and client address
        // reported in forwarding headers from a proxy in front of the station.
        config.addCustomizer(new ForwardedRequestCustomizer());
        if(service.getHttpsEnabled())
        {
          // The secure port is what Jetty redirects to when a confidential constraint meets a
          // plain http request, so it is the public port clients use, not the bound one.
          config.setSecurePort(service.getHttpsPort().getPublicServerPort());
        }

        // On QNX the configured acceptor count is replaced by 0; with no acceptor threads, a
        // ServerConnector accepts connections on its selector threads instead.
        int acceptorThreads = OperatingSystemEnum.isOS(OperatingSystemEnum.qnx)
                ? 0 : serverConnectorConfig.getAcceptorThreads();
        ServerConnector httpConnector = new ServerConnector(
                jetty, acceptorThreads,
          serverConnectorConfig.getSelectorThreads(),
          new HttpConnectionFactory( config ));

        // The socket binds to the binding port, while log messages and the secure redirect port
        // use the public server port; both values come from the port settings and may differ.
        httpConnector.setPort(service.getHttpPort().getBindingPort());
        // idleTimeout comes from the web.idleTimeout system property, defaulting to 5*60*1000 =
        // 300000 ms, and applies to both connectors.
        httpConnector.setIdleTimeout( idleTimeout );
        if ( service.getHttpPort().getBindToLoopback() )
        {
          httpConnector.setHost("127.0.0.1");
        }
        httpConnector.setAcceptorPriorityDelta(getAcceptorPriorityDelta());
        // The name becomes the spy entry name in addAllJettyStatisticsSpy, so the connector
        // statistics appear as niagaraHttp.
        httpConnector.setName("niagaraHttp");

        AccessController.doPrivileged((PrivilegedAction<Void>)() ->
        {
          jetty.addConnector( httpConnector );
          return null;
        });
      }
      //endregion

      //region HTTPS Connector: https lsnr
      if( service.getHttpsEnabled() )
      {
        SslContextFactory sslContextFactory;

        try
        {
          // All TLS setup runs privileged; any exception, including the IOException below, comes
          // back wrapped in PrivilegedActionException and is unwrapped at the catch.
          sslContextFactory = AccessController.doPrivileged((PrivilegedExceptionAction<SslContextFactory>)() ->
          {
            String protocol = getWebService().getHttpsMinProtocol().encodeToString();
            TlsCipherSuiteGroup cipherSuiteGroup = getWebService().getCipherSuiteGroup().getCipherSuiteGroup();
            CoreCryptoManager ccm = CoreCryptoManager.get(SecurityInitializer.getInstance().getSecurityInfoProvider());
            // The alias returned by the certificate check, not the configured name, is what goes
            // into the TLS parameters handed to the crypto manager.
            String certAlias = ccm.checkServerCertificateStatus(getWebService().getHttpsCert(), null, log);
            ServerTlsParameters tlsParams = new ServerTlsParameters(protocol, certAlias, cipherSuiteGroup);
            // Any cipher suite group other than recommended is logged at warning on every start,
            // while the recommended group is logged only at fine.
            if (cipherSuiteGroup != TlsCipherSuiteGroup.recommended)
              log.warning("not using recommended tls cipher suite group, using " + tlsParams);
            else
              log.fine("using " + tlsParams);

            SslContextFactory factory = ccm.getSslContextFactory(tlsParams);
            // A null factory aborts the whole start before any https connector exists, rather than
            // letting Jetty fail later on a missing SSL context.
            if (factory == null)
              throw new IOException("Could not initialize SslContextFactory");

            factory.setValidateCerts(false);
            return factory;
          });
        }
        catch (PrivilegedActionException e)
        {
          // Unwrapping rethrows the original cause, so a certificate or IO problem reaches the
          // caller with its own type and message.
          throw e.getException();
        }

        // get fresh config and supply specific params for this lsnr
        HttpConfiguration config = new HttpConfiguration(baseHttpConfig);

        BJettyServerConnector serverConnectorConfig = getHttpsConnectorSettings();
        applyServerConfig(serverConnectorConfig, config);
        // Marks requests on this listener as https on the secure port, and SecureRequestCustomizer
        // attaches TLS session details and sets the request's secure flag.
        config.setSecureScheme("https");
        config.setSecurePort(service.getHttpsPort().getBindingPort());
        config.addCustomizer(new SecureRequestCustomizer());

        int acceptorThreads = OperatingSystemEnum.isOS(OperatingSystemEnum.qnx)
                ? 0
                : serverConnectorConfig.getAcceptorThreads();
        // Connection factories are chained in order: SslConnectionFactory decrypts, and its
        // next-protocol name "HTTP/1.1" selects the HttpConnectionFactory that parses the
        // decrypted stream.
        ServerConnector httpsConnector = new ServerConnector(
                jetty,
                acceptorThreads,
                serverConnectorConfig.getSelectorThreads(),
                new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.toString()),
          new HttpConnectionFactory(config) );

        // Like the http listener: binding port, shared idle timeout and priority delta, plus the
        // niagaraHttps name used for its statistics spy.
        httpsConnector.setPort(service.getHttpsPort().getBindingPort());
        httpsConnector.setIdleTimeout( idleTimeout );
        httpsConnector.setAcceptorPriorityDelta(getAcceptorPriorityDelta());
        httpsConnector.setName("niagaraHttps");
        if ( service.getHttpsPort().getBindToLoopback() )
        {
          httpsConnector.setHost("127.0.0.1");
        }
        AccessController.doPrivileged((PrivilegedAction<Void>)() ->
        {
          jetty.addConnector( httpsConnector );
          return null;
        });
      }
      //endregion

      if (getDiagnosticsEnabled())
        initializeJettyStatistics();

      // station-specific login service and authenticator
      if(authenticator instanceof NiagaraAuthenticator)
      {
        // Because the authenticator persists across restarts, the current web start setting is
        // copied into it on every start.
        boolean webstartEnabled = service.getWebStartConfig().getWebStartEnabled();
        ((NiagaraAuthenticator)authenticator).setWebStartEnabled(webstartEnabled);
      }

      // The realm name matches the one set on every context's security handler in
      // configureNiagaraWebApp, which is how those handlers locate this login service.
      NiagaraLoginService loginService =
        new NiagaraLoginService( defaultRealmName );

      AccessController.doPrivileged((PrivilegedAction<Boolean>)() ->
      {
        // Adding the login service as a bean ties it to the server's lifecycle, so it starts and
        // stops with Jetty.
        return jetty.addBean(loginService);
      });

      //region  Filters and servlets for soon-to-be registered BWebServlets
      if(contextHandlers != null)
      {
        // The previous run's collection is destroyed so its contexts release their resources
        // before a new collection takes their place.
        contextHandlers.destroy();
        contextHandlers = null;
      }
      contextHandlers = new ContextHandlerCollection();

      // ContextHandlerCollection routes by the longest matching context path, so module apps at
      // "/<module>" and servlets at "/<servletName>" win over the root context added last at "/".
      addModuleWebAppHandlers();

      // Now add the servlets for the services.
      byServletName.values().forEach(this::addWebServlet);

      // The station's own login pages and j_security_check at the root, where a sign-on redirects
      ServletContextHandler root = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
      // Serves the station's login and logout pages at the top level; only paths that match no
      // module or servlet context reach it.
      root.setContextPath("/");
      configureNiagaraWebApp(root);
      contextHandlers.addHandler(root);
      //endregion

      //region core handlers
      //   CORE HANDLER chain building
      //   handler container contents get iterated in order:
      //   jetty.setHandler(  HandlerCollection )
      //   container.handle(...) ->   foreach( child.handle(...) )
      final HandlerCollection allHandlers = new HandlerCollection();

      // Runs for every request ahead of the context routing, since the collection invokes each
      // child in turn.
      allHandlers.addHandler(new NiagaraDefaultHandler());

      if(getWebService().getGzipEnabled()) // http page content compression
      {
        // Compression wraps only the context handlers and applies only to the listed text, script
        // and JSON types; other responses pass through unchanged.
        GzipHandler gzipHandler = new GzipHandler();
        gzipHandler.setHandler(contextHandlers);
        gzipHandler.addIncludedMimeTypes( GZIP_MIME_TYPES );
        allHandlers.addHandler(gzipHandler);
      }
      else
      {
        // main routing to the context handlers
        allHandlers.addHandler(contextHandlers);
      }

      if(getNCSALog().getEnabled() ) // Optional web logging
      {
        // Must be set before updateLoggingConfiguration runs, otherwise that call would see an
        // enabled log without a handler and schedule a restart.
        logHandlerSet = true;
        RequestLogHandler logHandler = new RequestLogHandler();
        logHandler.setRequestLog(ncsaRequestLog);
        updateLoggingConfiguration(); // override defaults and settings
        // Added after the content handlers, so the log handler runs once the request has been
        // routed and handled.
        allHandlers.addHandler(logHandler);
      }

      Handler coreHandler = allHandlers;

      if (getDiagnosticsEnabled())
      {
        // The benchmark handler wraps the statistics handler, so its timings include statistics
        // bookkeeping as well as the full handler collection.
        StatisticsHandler statisticsHandler = new StatisticsHandler();
        statisticsHandler.setHandler(allHandlers);

        DiagnosticBenchmarkHandler diagnosticBenchmarkHandler = new DiagnosticBenchmarkHandler();
        diagnosticBenchmarkHandler.setHandler(statisticsHandler);

        coreHandler = diagnosticBenchmarkHandler;
      }

      // Installed outermost, so TRACE requests are turned away before gzip, logging, diagnostics
      // or any context sees them.
      DisallowTraceHandler blockTraceHandler = new DisallowTraceHandler(); // no TRACE
      blockTraceHandler.setHandler(coreHandler);
      coreHandler=blockTraceHandler;

      // An effectively final copy is needed because the lambda cannot capture the reassigned local
      // coreHandler.
      final Handler _coreHandler = coreHandler;
      AccessController.doPrivileged(
        (PrivilegedAction<Void>)() ->
        {
          jetty.setHandler( _coreHandler );
          return null;

        });
      //endregion

      //region Jetty Start
      try
      {
        AccessController.doPrivileged(
          (PrivilegedExceptionAction<Void>)() ->
          {
            // Starting the server binds the connectors, so a port already in use surfaces here as
            // a BindException or as a MultiException holding one.
            jetty.start();

            JettyUtil.clearHandlers(jetty);

            return null;

          });
      }
      catch (PrivilegedActionException e)
      {
        // Unwrapped so the BindException and MultiException handlers below see the original
        // exception type.
        throw e.getException();
      }
      //endregion

      String httpStarted  = "HTTP port "   + service.getHttpPort().getPublicServerPort();
      // Both messages are built even when a listener is disabled; only the ones matching enabled
      // listeners are logged.
      String httpsStarted = "HTTPS port "  + service.getHttpsPort().getPublicServerPort();

      BWebService webService = getWebService();
      // For example, with only https enabled on public port 443 this logs "Jetty web server
      // started on HTTPS port 443".
      if(webService.getHttpEnabled() && webService.getHttpsEnabled())
      {
        log.info("Jetty web server started on " + httpsStarted  + " and " + httpStarted);
      }
      else if (webService.getHttpEnabled())
      {
        log.info("Jetty web server started on " + httpStarted);
      }
      else if (webService.getHttpsEnabled())
      {
        log.info("Jetty web server started on " + httpsStarted);
      }
      else
      {
        log.info("Jetty web server started (HTTP and HTTPS disabled)");
      }

      // all jetty connectors are now active, time to add spy hooks
      if (getDiagnosticsEnabled())
      {
        // Runs only after start, because the ConnectionStatistics beans are read from connectors
        // that are now active.
        addAllJettyStatisticsSpy();
      }
    }
    catch (BindException e)
    {
      // The original message is replaced by one naming the public ports; with only http enabled on
      // port 80 the caller sees "Failed to bind to http port [80]", and the https message is used
      // whenever http is disabled.
      BWebService webService = getWebService();
      int httpPort = webService.getHttpPort().getPublicServerPort();
      int httpsPort = webService.getHttpsPort().getPublicServerPort();
      if(webService.getHttpEnabled() && webService.getHttpsEnabled())
      {
        throw new BindException(String.format("Failed to bind to https port [%d], http port [%d], or both",
                httpsPort,
                httpPort));
      }
      else if (webService.getHttpEnabled())
      {
        throw new BindException(String.format( "Failed to bind to http port [%d]", httpPort));
      }
      else
      {
        throw new BindException(String.format( "Failed to bind to https port [%d]", httpsPort));
      }
    }
    catch (MultiException e)
    {
      // If every nested throwable is a BindException they collapse into one BindException naming
      // both ports; any other nested failure rethrows the MultiException unchanged, and an empty
      // list also yields the BindException.
      List<Throwable> contents = e.getThrowables();
      for(Throwable t : contents)
      {
        if(!(t instanceof BindException))
        {
          throw e;
        }
      }

      BWebService webService = getWebService();
      int httpPort = webService.getHttpPort().getPublicServerPort();
      int httpsPort = webService.getHttpsPort().getPublicServerPort();
      throw new BindException(String.format("Failed to bind to https port [%d], http port [%d], or both",
              httpsPort,
              httpPort));
    }
  }

  // Times the entire request in nanoseconds, including the statistics handler and all content
  // handlers beneath it.
  private static class DiagnosticBenchmarkHandler extends HandlerWrapper
  {
    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
      long start = DiagnosticUtil.nanoTime();
      try
      {
        super.handle(target, baseRequest, request, response);
      }
      finally
      {
        // Placed in finally so that requests failing with an exception are timed and recorded
        // against their URI as well.
        DiagnosticUtil.complete(start, "handle", baseRequest.getRequestURI());
      }
    }
  }


  @Override
  public void
  doStopWebServer()
    throws Exception
  {
    try
    {
      // Statistics spies are detached first so the spy page never reads counters from connectors
      // that are shutting down.
      removeAllJettyStatisticsSpy();
      try
      {
        AccessController.doPrivileged(
          (PrivilegedExceptionAction<Void>)() ->
          {
            // A server already stopping or stopped is left alone and its field is not cleared;
            // doStartWebServer later replaces it anyway because it checks isRunning.
            if (jetty != null &&
              !jetty.isStopping() && !jetty.isStopped())
            {
              jetty.stop();
              jetty.destroy();
              // Clearing the field makes addWebServlet skip context creation until the next start
              // rebuilds the server.
              jetty = null;
            }
            return null;

          });
      }
      catch (PrivilegedActionException e)
      {
        throw e.getException();
      }
    }
    finally
    {
      // In finally so the pool is shut down and joined even if stopping the server throws; join
      // waits until the pool's threads have ended.
      if ( threadPool != null && !threadPool.isStopped() )
      {
        if ( !threadPool.isStopping() )
        {
          threadPool.stop();
        }
        threadPool.join();
      }
    }
    log.info("Jetty stopped.");
  }

  @Override
  protected void doWebServiceConfigurationChanged(Property property, Context context)
  {
    // A new log directory is applied to the running request log by rebuilding its file name,
    // without a server restart.
    if ( BWebService.logFileDirectory == property )
    {
      updateLoggingConfiguration();
    }

  }

  @Override
  protected boolean isRestartRequired(Property property, Context context)
  {
    // Every property outside restartBlacklist requires a restart: a change to
    // BWebService.xFrameOptions returns false, while diagnosticsEnabled, which is absent from the
    // set, returns true.
    return !restartBlacklist.contains(property);
  }

  @Override
  protected void invalidateAllSessions() {
    // Failures are logged on the session logger instead of propagating; before the first start
    // sessManager is null, which also ends in the catch and is logged.
    try {
      ((NiagaraSessionManager)sessManager).shutdownSessions();
    } catch (Exception e) {
      com.tridium.session.SessionManager.logger.warning(() -> "Could not invalidate HTTP sessions. Cause is: " + e.getLocalizedMessage());
    }
  }
  //endregion Lifecycle


  // Add WebApp context handlers for all modules that are web apps
  private void addModuleWebAppHandlers()
  {
    // The deployer and provider serve only to build App objects from module files; each app's
    // context is added straight to contextHandlers and is never deployed through the manager.
    DeploymentManager deployer = new DeploymentManager();
    WebAppProvider provider = new WebAppProvider();

    // Only modules flagged as WAR are turned into web apps; all others are ignored here.
    Arrays.stream((NModuleInfo[])Sys.getRegistry().getModules())
      .filter(NModuleInfo::isWar)
      .forEach( info -> {
        final RuntimeProfile runtimeProfile = info.getRuntimeProfile();
        AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
          try
          {
            // Each module is loaded for its own runtime profile so the app's files and classes
            // come from the matching module build.
            NModule module = ModuleManager.instance.loadModule(info.getModuleName(), runtimeProfile);
            App app = new App(deployer, provider, module.getFile().getAbsolutePath());

            WebAppContext context = (WebAppContext) app.getContextHandler();
            context.setClassLoader(getWebAppClassLoader(module));
            // The context path is "/" plus the module name, so a module named foo serves under
            // "/foo".
            context.setContextPath( "/" + info.getModuleName() );
            // Allowing a null path info lets a request for "/foo" be served directly instead of
            // being redirected to "/foo/".
            context.setAllowNullPathInfo(true);
            // Gives each module app the same security constraint, filter chain, login servlets and
            // shared session manager as the station's own contexts.
            configureNiagaraWebApp(context);

            contextHandlers.addHandler( context );
          }
          catch (Exception e)
          {
            // A module that fails to load is logged and skipped, and the remaining modules are
            // still added.
            log.log(Level.WARNING, "Could not load Web App for: " + info, e);
          }

          return null;
        });
      });
  }


  /*
   * Records diagnostic timing for each request passing through a context.
   */

  private final static class DiagnosticBenchmarkFilter implements Filter
  {
    /**
     * The owning context's display name, recorded with each timing so measurements can be told
     * apart per context.
     */
    private final String name;

    private DiagnosticBenchmarkFilter(String name)
    {
      this.name = name;
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {

    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException
    {
      // The start value comes from startIfLoggable and is always passed back to complete in
      // finally, even if the chain throws.
      long start = DiagnosticUtil.startIfLoggable("jetty.doFilter");
      try
      {
        filterChain.doFilter(servletRequest, servletResponse);
      }
      finally
      {
        DiagnosticUtil.complete(start, "jetty.doFilter", name);
      }
    }

    public void destroy()  { }
  }


  /**
   * Configures the handler to satisfy Niagara WebService requirements
   * such as: sessions, dir browsing protection, authentication
   * and authorization.
   *
   * @param context the Jetty Context handler
   */
  private void configureNiagaraWebApp(ServletContextHandler context)
  {
    // These init parameters are read by Jetty when the context starts, so they must be set before
    // the context is added and started.
    context.setInitParameter("org.eclipse.jetty.servlet.SessionPath", "/"); // cookie path
    context.setInitParameter("org.eclipse.jetty.servlet.SessionIdPathParameterName", "none");   // no session id in path
    context.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false"); // no directory browsing

    // Add the servlet security handler. Add the one role wildcard for all constraint mappings.
    ConstraintSecurityHandler security = new ConstraintSecurityHandler();
    security.setConstraintMappings(Collections.singletonList(makeAllMapping()));
    // All contexts share one authenticator instance, which doStartWebServer creates once and keeps
    // across restarts.
    security.setAuthenticator(authenticator);
    security.setRealmName(defaultRealmName);

    context.setSecurityHandler(security);

    //region Generic Profile/Filtering
    if (getDiagnosticsEnabled())
    {
      context.addFilter(new FilterHolder(new DiagnosticBenchmarkFilter(context.getDisplayName())), "/*", null);
    }
    if (profileFilterFactories != null)
    {
      // Each factory is instantiated per context; an empty Optional from makeFilter adds nothing,
      // and a failing factory is logged without stopping the other factories or the context setup.
      profileFilterFactories.forEach(typeInfo -> {
        try
        {
          BProfileFilterFactory factory = (BProfileFilterFactory)typeInfo.getInstance();
          factory.makeFilter().ifPresent(f -> {
            context.addFilter(new FilterHolder(f), factory.getPathSpec(), null);
          });
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Could not create profile filter from: " + typeInfo, e);
        }
      });
    }
    //endregion

    //region Niagara Authz Filtering
    // The following filters are order of application for requests.
    context.addFilter(AddSubjectFilter.class, "/*", null);
    // Filters on the same path run in the order they are added, so the subject is attached before
    // the security check, and the locale and context filters run only after it.
    context.addFilter(TridiumSecurityFilter.class, "/*", null);
    context.addFilter(LocaleFilter.class, "/*", null);
    context.addFilter(ContextFilter.class, "/*", null);
    //endregion

    // Add niagara servlets
    AccessController.doPrivileged((PrivilegedAction<Object>)() ->
    {
      context.addServlet(new ServletHolder(new PreloginServlet()), preloginPath);
      context.addServlet(new ServletHolder(new LoginServlet()),  loginPath);
      context.addServlet(new ServletHolder(new LoginFileServlet()),  loginPath + "/*");
      context.addServlet(new ServletHolder(new LogoutServlet()),  logoutPath);

      return null;
    });

    context.addServlet(new ServletHolder(new WebStartServlet()), webstartPath + "/*");

    //region Session
    context.setSessionHandler(new NiagaraSessionHandler());
    // Sharing the single sessManager across contexts lets one login session span the root, module
    // apps and servlet contexts; it must already exist, so this is only valid after
    // doStartWebServer creates it.
    context.getSessionHandler().setSessionManager(sessManager);

    //endregion
  }

  /**
   * Makes a constraint mapping for all URIs requiring authentication.
   * @return the constraint mapping
   */
  private static org.eclipse.jetty.security.ConstraintMapping makeAllMapping()
  {
    // ANY_AUTH together with ANY_ROLE admits any authenticated user regardless of role, so this
    // constraint demands login without role-based restrictions.
    Constraint constraint = new Constraint();
    constraint.setName("FORM");
    constraint.setAuthenticate(true);
    constraint.setRoles(new String[]{ Constraint.ANY_AUTH, Constraint.ANY_ROLE });
    // The web service is read each time a context is configured, so the https-only choice reflects
    // settings at context creation.
    BWebService service = (BWebService)Sys.getService(BWebService.TYPE);
    if (service.getHttpsEnabled() && service.getHttpsOnly())
      constraint.setDataConstraint(Constraint.DC_CONFIDENTIAL);

    org.eclipse.jetty.security.ConstraintMapping mapping = new ConstraintMapping();
    mapping.setConstraint(constraint);
    mapping.setPathSpec("/*");

    return mapping;
  }

  //region Threads
  private void updateThreadPool()
  {
    // A null pool means no server has been built yet; the values are applied instead when
    // doStartWebServer creates the pool.
    if ( threadPool != null )
    {
      threadPool.setMinThreads( getMinThreads() );
      threadPool.setMaxThreads( getMaxThreads() );
      // Jetty takes the timeout as int milliseconds; the one-second facet minimum gives 1000.
      threadPool.setIdleTimeout( (int)getThreadIdleTimeout().getMillis() );
    }
  }

  //endregion

  //region Logging
  private void updateLoggingConfiguration()
  {
    AccessController.doPrivileged((PrivilegedAction<Void>)() ->
    {
      // Null only before the first start, in which case settings wait until doStartWebServer
      // creates the log and calls this method.
      if (ncsaRequestLog != null)
      {
        try
        {
          // The log is stopped before its file name and options change, so it reopens with the new
          // settings when started again below.
          ncsaRequestLog.stop();
          BNCSARequestLog options = getNCSALog();

          // NCSARequestLog replaces yyyy_mm_dd with the current date, so a directory /x/logs
          // produces daily files such as /x/logs/<date>.request.log, kept for the configured
          // number of days.
          ncsaRequestLog.setFilename(ordToDirPath(getWebService().getLogFileDirectory()) + "/yyyy_mm_dd.request.log");
          ncsaRequestLog.setRetainDays(options.getRetainDays());
          ncsaRequestLog.setAppend(true);
          ncsaRequestLog.setExtended(options.getExtendedFormat());
          ncsaRequestLog.setLogCookies(options.getLogCookies());
          ncsaRequestLog.setLogTimeZone(options.getLogTimeZone().getId());

          // A request log handler is only installed while the server is built, so enabling the log
          // on a server without one schedules a restart after BRelTime.make(1).
          if(options.getEnabled() && !logHandlerSet)
          {
            // the log handler is only added at startup, so a restart is needed
            scheduleRestart(BRelTime.make(1));
          }
          // Disabling the log leaves it stopped here while the handler, if installed, stays in the
          // chain until the next restart.
          if (getNCSALog().getEnabled())
          {
            ncsaRequestLog.start();
          }
        }
        catch (Exception e)
        {
          // Any failure, including a log directory ord that ordToDirPath rejects, is logged with
          // the lexicon message and the request log stays stopped.
          log.warning(getLexicon().getText("j.logConfigEx", new Object[]{ e }));
        }
      }
      return null;
    });
  }

  /**
   * Throws a not-a-directory exception if not a directory.
   */
  private static String ordToDirPath( BOrd ord )
    throws Exception
  {
    // Only the last query of the ord is examined; when it is a FilePath it is resolved to a local
    // file and its directories are created if missing.
    OrdQuery[] queries = ord.parse();
    OrdQuery lastQuery = queries[queries.length - 1];
    if ( lastQuery instanceof FilePath )
    {
      File dir = BFileSystem.INSTANCE.pathToLocalFile((FilePath)lastQuery);
      // The mkdirs result is not checked; the absolute path is returned whether or not the
      // directories were created.
      dir.mkdirs();
      return dir.getAbsolutePath();
    }
    else
    {
      // Any ord whose last query is not a file path fails with IllegalStateException, which
      // updateLoggingConfiguration catches and logs.
      throw new IllegalStateException("not a directory: " + ord);
    }
  }

  /**
   * tuning optional
   */
  private static void applyServerConfig(BJettyServerConnector serverConnectorConfig, HttpConfiguration config)
  {
    // Zero or negative values leave Jetty's default buffer and aggregation sizes in place; only
    // positive values override them.
    if(serverConnectorConfig.getOutputBufferSize() > 0)
    {
      config.setOutputBufferSize(serverConnectorConfig.getOutputBufferSize());
    }
    if(serverConnectorConfig.getOutputAggregationSize() > 0)
    {
      config.setOutputAggregationSize(serverConnectorConfig.getOutputAggregationSize());
    }
  }

  //endregion

  //region Property Changes
  @Override
  public void changed(Property property, Context context)
  {
    // While the service is not running nothing is applied here; the next start reads the current
    // property values anyway.
    if( !isRunning() )
    {
      return;
    }
    if( minThreads == property || maxThreads == property || threadIdleTimeout == property  )
    {
      // Pool changes are posted rather than run inline and take effect on the live pool without a
      // restart.
      post(this::updateThreadPool);
    }
    else if (NCSALog == property)
    {
      post(this::updateLoggingConfiguration);
    }
    else
    {
      // All other properties go to the superclass first and then schedule a restart unless
      // isRestartRequired exempts them.
      super.changed(property, context);
      if (isRestartRequired(property, context))
      {
        scheduleRestart();
      }
    }
  }

  @Override
  public BFacets getSlotFacets(Slot slot)
  {
    if (slot.isProperty())
    {
      Property prop = slot.asProperty();
      if (prop == minThreads || prop == maxThreads)
      {
        int minThreadCount;
        // In a proxy component space the thread need is requested from the station over a silent
        // RPC, since the local side has no live server; an empty RPC result falls back to a local
        // calculation.
        if (getComponentSpace() != null && getComponentSpace().isProxyComponentSpace())
          minThreadCount = (Integer)FoxRpcUtil.doSilentRpc(this, "calcMinNeededThreads", new Object[0])
                                     .orElseGet(() -> calcMinNeededThreads(null));
        else
          minThreadCount = calcMinNeededThreads(null);

        if (prop == minThreads)
        {
          // The minThreads facet keeps its static minimum and adds the current maxThreads as its
          // maximum, so minThreads cannot be set above maxThreads in the editor.
          return BFacets.make(minThreads.getFacets(), BFacets.make(BFacets.MAX, getMaxThreads()));
        }
        else // prop == maxThreads
        {
          // maxThreads must be at least the highest of minThreads, the default minimum plus 2, and
          // the computed need; for example, with a default of 4, minThreads 6 and a need of 9, the
          // minimum is 9.
          int maxThreadsMin = Math.max(getMinThreads(), ((BNumber)minThreads.getDefaultValue()).getInt() + 2);
          return BFacets.make(BFacets.MIN, Math.max(maxThreadsMin, minThreadCount));
        }
      }
    }

    return super.getSlotFacets(slot);
  }

  @NiagaraRpc(transports = {@Transport(type = TransportType.fox),
                            @Transport(type = TransportType.box)},
              permissions = "r")
  public int calcMinNeededThreads(Context cx)
  {
    // The base count for the host's cores plus the connector threads: taken from the running
    // server when one exists, otherwise estimated from the connector properties.
    return JettyThreadUtil.getBaseThreadCount(getCores(cx)) +
           Optional.ofNullable(jetty)
                   .map(JettyThreadUtil::getThreadCount)
                   .orElseGet(this::calcThreadsFromProperties);
  }

  @NiagaraRpc(transports = {@Transport(type = TransportType.box),
                            @Transport(type = TransportType.fox)},
              permissions = "r")
  public int getCores(Context cx)
  {
    // Exposed as an RPC so that a remote client obtains the station host's processor count instead
    // of its own.
    return Runtime.getRuntime().availableProcessors();
  }

  private int calcThreadsFromProperties()
  {
    int cores;

    // The core count is requested from the station when running in a proxy space, falling back to
    // the local count if the RPC returns nothing.
    if (getComponentSpace() != null && getComponentSpace().isProxyComponentSpace())
      cores = (Integer)FoxRpcUtil.doSilentRpc(this, "getCores", new Object[0]).orElseGet(() -> getCores(null));
    else
      cores = getCores(null);

    // Sums calcThreads for every connector property, so the https settings count even while https
    // is disabled.
    return getProperties().stream()
                          .filter(prop -> prop.getType().is(BJettyServerConnector.TYPE))
                          .map(prop -> (BJettyServerConnector)get(prop))
                          .mapToInt(prop -> JettyThreadUtil.calcThreads(prop.getAcceptorThreads(),
                                                                        prop.getSelectorThreads(),
                                                                        cores))
                          .sum();
  }

  @Override
  public IPropertyValidator getPropertyValidator(Property prop, Context cx)
  {
    // A single-property check is treated as a set of one property, so both overloads choose their
    // validator the same way.
    return getPropertyValidator(new Property[]{prop}, cx);
  }

  @Override
  public IPropertyValidator getPropertyValidator(Property[] properties, Context cx)
  {
    List<Property> props = Arrays.asList(properties);

    // A connector property takes precedence: a set holding both a connector and minThreads or
    // maxThreads gets only the connector validator.
    if (props.stream().anyMatch(prop -> prop.getType().is(BJettyServerConnector.TYPE)))
    {
      return new ConnectorThreadPropertyValidator();
    }
    else if (props.contains(minThreads) || props.contains(maxThreads))
    {
      return new ThreadCountPropertyValidator();
    }

    return super.getPropertyValidator(properties, cx);
  }

  private class ConnectorThreadPropertyValidator implements IPropertyValidator
  {
    @Override
    public void validateSet(Validatable validatable, Context cx)
    {
      // Slot names are used here because the validatable is a connector's settings, not this
      // server; a missing proposed value means that slot is unchanged.
      int currentAcceptors = ((BNumber)validatable.getExistingValue("acceptorThreads")).getInt();
      int currentSelectors = ((BNumber)validatable.getExistingValue("selectorThreads")).getInt();

      int newAcceptors = Optional.ofNullable(validatable.getProposedValue("acceptorThreads"))
              .map(value -> ((BNumber)value).getInt())
              .orElse(currentAcceptors);
      int newSelectors = Optional.ofNullable(validatable.getProposedValue("selectorThreads"))
              .map(value -> ((BNumber)value).getInt())
              .orElse(currentSelectors);

      int cores = (Integer)FoxRpcUtil.doSilentRpc(BJettyWebServer.this, "getCores", new Object[0])
                            .orElseGet(() -> getCores(null));

      int neededThreads = JettyThreadUtil.calcThreads(newAcceptors, newSelectors, cores);
      int currentThreads = JettyThreadUtil.calcThreads(currentAcceptors, currentSelectors, cores);

      int minThreads = calcMinNeededThreads(cx);
      // The current connector's share is swapped for its proposed share; for example, a need of 20
      // with the connector going from 5 to 12 threads gives 27, which fails only if maxThreads is
      // below 27.
      int newMinThreads = minThreads - currentThreads + neededThreads;

      if (newMinThreads > getMaxThreads())
      {
        throw new LocalizableRuntimeException("jetty",
                                              "jetty.notEnoughThreads",
                                              new Object[]{newMinThreads, getMaxThreads()});
      }
    }
  }

  private class ThreadCountPropertyValidator implements IPropertyValidator
  {
    @Override
    public void validateSet(Validatable validatable, Context cx)
    {
      // Unchanged values fall back to the existing ones, so setting only maxThreads is still
      // compared against the current minThreads.
      int currentMinThreads = ((BNumber)validatable.getExistingValue(minThreads)).getInt();
      int currentMaxThreads = ((BNumber)validatable.getExistingValue(maxThreads)).getInt();

      int newMinThreads = Optional.ofNullable(validatable.getProposedValue(minThreads))
                                  .map(value -> ((BNumber)value).getInt())
                                  .orElse(currentMinThreads);
      int newMaxThreads = Optional.ofNullable(validatable.getProposedValue(maxThreads))
                                  .map(value -> ((BNumber)value).getInt())
                                  .orElse(currentMaxThreads);

      // For example, a proposed minThreads of 40 with maxThreads 30 is rejected here before the
      // thread need is computed.
      if (newMinThreads > newMaxThreads)
      {
        throw new LocalizableRuntimeException("jetty",
                                              "jetty.minThreadsMustBeSmaller",
                                              new Object[]{newMinThreads, newMaxThreads});
      }

      int minNeededThreads = calcMinNeededThreads(cx);

      // A maximum below the computed need is rejected, because the connectors alone would use up
      // the pool.
      if (newMaxThreads < minNeededThreads)
      {
        throw new LocalizableRuntimeException("jetty",
                                              "jetty.notEnoughThreads",
                                              new Object[]{minNeededThreads, newMaxThreads});
      }
    }
  }

  //endregion

  // Webapps resolve classes through this module's class loader first,
  // then through their own module's class loader.
  private static ClassLoader getWebAppClassLoader(NModule module)
  {
    // Normal parent-first delegation means a resource lookup also tries this module's loader
    // first, while getResources returns matches from both loaders.
    return new CompositeClassLoader(module.getClassLoader());
  }

  private static final class CompositeClassLoader extends ClassLoader
  {
    private final ClassLoader clsLoader;

    private CompositeClassLoader(ClassLoader clsLoader)
    {
      super(CompositeClassLoader.class.getClassLoader());

      this.clsLoader = clsLoader;
    }

    @Override
    protected Class<?> findClass(String name)
      throws ClassNotFoundException
    {
      // Reached only after the parent loader has failed to find the class, and then delegated to
      // the web app module's loader.
      return clsLoader.loadClass(name);
    }

    @Override
    protected URL findResource(String name)
    {
      return clsLoader.getResource((name));
    }

    @Override
    protected Enumeration<URL> findResources(String name)
      throws IOException
    {
      return clsLoader.getResources((name));
    }
  }

  // BWebServlet registration

  @Override
  public BWebServlet[] getServlets()
  {
    // Returns a snapshot array under the map's lock, so callers can iterate it while other threads
    // register or unregister servlets.
    synchronized (byServletName)
    {
      Collection<BWebServlet> servlets = byServletName.values();
      return servlets.toArray(new BWebServlet[servlets.size()]);
    }
  }

  @Override
  protected void doRegister(BWebServlet servlet)
  {
    // Donot allow duplicates and invalid names.
    String name = servlet.getServletName();

    // An invalid name marks the servlet invalid and returns before it is stored, so it never gets
    // a context.
    if (!SlotPath.isValidName(name))
    {
      log.log(Level.SEVERE, Lexicon.make("web").getText("web.badServletName", new Object[] { name }));
      servlet.setValidServletName(false);
      return;
    }

    BWebServlet registeredServlet;
    synchronized (byServletName)
    {
      // Lookup and insert happen under one lock, so two threads registering the same name cannot
      // both succeed; creating the context happens afterward, outside the lock.
      registeredServlet = byServletName.get(name);
      if (registeredServlet == null)
        byServletName.put(name, servlet);
    }
    if (registeredServlet == null)
    {
      servlet.setValidServletName(true);
      addWebServlet(servlet);
    }
    else if (registeredServlet != servlet)
    {
      log.log(Level.SEVERE, Lexicon.make("web").getText("web.duplicateServlet", new Object[] { name }));
      servlet.setValidServletName(false);
    }
  }

  private void addWebServlet(BWebServlet servlet)
  {
    // Before the server has been built this adds nothing; doStartWebServer later creates contexts
    // for every servlet in byServletName.
    if (contextHandlers != null && jetty != null)
    {
      AccessController.doPrivileged((PrivilegedAction<Void>) () ->
      {
        String servletName = servlet.getServletName();

        ServletContextHandler wsHandler = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
        // Each servlet gets its own context at "/" plus its servlet name, with the servlet mapped
        // to every path below it.
        wsHandler.setContextPath("/" + servletName);
        ServletHolder holder = new ServletHolder(servlet.getHttpServlet());
        // mounted servlets may read multipart bodies (file uploads) through getParts
        holder.getRegistration().setMultipartConfig(new javax.servlet.MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        wsHandler.addServlet(holder, "/*");
        // Like the module apps, the bare context path such as "/name" is served directly without
        // redirecting to "/name/".
        wsHandler.setAllowNullPathInfo(true);

        configureNiagaraWebApp(wsHandler);
        // a servlet for clients that have not logged in (e.g. a single sign-on consumer) needs no login
        if (servlet.getHttpServlet() instanceof javax.baja.web.servlets.UnauthenticatedServlet)
          ((ConstraintSecurityHandler)wsHandler.getSecurityHandler()).setConstraintMappings(Collections.emptyList());
        // byHandler remembers the context so doUnregister can remove exactly this handler later.
        byHandler.put(servlet, wsHandler);
        // When the collection is already running, the new context is attached to the server and
        // added as a managed bean, which starts it immediately instead of waiting for a restart.
        if (contextHandlers.isStarted())
        {
          wsHandler.setServer(jetty);
          contextHandlers.addManaged(wsHandler);
        }

        contextHandlers.addHandler(wsHandler);

        return null;
      });
    }
  }

  @Override
  protected void doUnregister(BWebServlet servlet)
  {
    // Remove the WebServ from the map and its ServletContext.
    synchronized (byServletName)
    {
      // Entries are removed by identity, so a different servlet registered under the same name is
      // left untouched.
      byServletName.values().removeIf(ws -> ws == servlet);
    }

    if(contextHandlers != null)
    {
      Handler handler = byHandler.get(servlet);
      if (handler != null)
      {
        // The handler is taken out of the map before being removed from the collection; a servlet
        // registered without a context is simply skipped.
        byHandler.remove(servlet);

        AccessController.doPrivileged((PrivilegedAction<Void>) () ->
        {
          contextHandlers.removeHandler(handler);
          return null;
        });
      }
    }
  }
  //region Spy
  @Override
  public void spy(SpyWriter out)
    throws Exception
  {
    // Links the component's spy page to the Jetty spy directory that serviceStarted installs.
    out.w("<div><a href='spy:/stationJetty'>Station Jetty Spy</a></div>");
    super.spy(out);
  }

  private void addJettySpy()
  {
    // The spy root is global, so the directory is added only if absent, which keeps repeated
    // service starts from adding a second entry.
    if(Spy.ROOT.find(jettySpyName) == null)
    {
      Spy.ROOT.add(jettySpyName, new JettySpy());
    }
  }

  private void removeJettySpy()
  {
    Spy.ROOT.remove(jettySpyName);
  }

  private final class JettySpy extends SpyDir
  {
    @Override
    public void write(SpyWriter out)
      throws Exception
    {
      out.startProps();
      // The service is looked up by type instead of using the outer instance, and its component
      // path builds the link back to the component.
      BJettyWebServer webServer = (BJettyWebServer)Sys.getService( BJettyWebServer.TYPE);
      out.w("<div><a href='spy:/nav/localhost/station"+webServer.toPathString()+"'>Jetty Web Server Component</a></div>");

      out.trTitle("Jetty", 2);

      out.prop("Version", org.eclipse.jetty.server.Server.getVersion());
      out.prop("Validate certificate", validateCertificate);
      out.prop("Connection idle timeout", idleTimeout);


      // The volatile fields are copied to locals so a concurrent restart cannot swap the server or
      // pool midway through rendering.
      Server server = jetty;
      boolean isRunning = server != null && server.isRunning();
      if (isRunning)
      {
        final QueuedThreadPool pool = threadPool;
        if(pool != null)
        {
          // Detailed dumping is turned on only for this dump and turned off again afterward, and
          // the dump text is escaped before being written.
          pool.setDetailedDump(true);

          out.w("<tr class='spy-prop'><td class='spy-prop-name'>").w("threadPool").w("</td><td class='spy-prop-value'>")
            .w("<pre>")
            .safe(AccessController.doPrivileged((PrivilegedAction<String>)pool::dump))
            .w("</pre>").w("</td></tr>\n");
          pool.setDetailedDump(false);
        }
      }
      out.endProps();

      if (!isRunning)
        out.write("Jetty is not running");

      super.write(out);
    }
  }

  private void initializeJettyStatistics()
  {
    // Must run before jetty.start so that each connector carries a ConnectionStatistics bean when
    // addAllJettyStatisticsSpy looks for it.
    ServerConnectionStatistics.addToAllConnectors(jetty);
  }

  private void addAllJettyStatisticsSpy()
  {
    JettySpy jettySpy = (JettySpy)Spy.ROOT.find(jettySpyName);
    if (jettySpy == null) return;

    // Only connectors that are containers can hold the statistics bean; unnamed connectors fall
    // back to their toString as the spy name.
    for (Connector connector : jetty.getConnectors())
    {
      if (connector instanceof Container)
      {
        Container container = (Container) connector;
        ConnectionStatistics stats = container.getBean(ConnectionStatistics.class);
        String connectorName = connector.getName();
        if (connectorName == null || connectorName.isEmpty())
        {
          connectorName = connector.toString();
        }

        if (stats != null)
        {
          jettySpy.add(connectorName, new JettyStatisticsSpy(stats));
        }
        else
        {
          log.warning("Could not find stats for connector " + connectorName);
        }
      }
    }
  }

  private void removeAllJettyStatisticsSpy()
  {
    JettySpy jettySpy = (JettySpy)Spy.ROOT.find(jettySpyName);
    if (jettySpy == null) return;

    // Only statistics spies are removed; any other children of the Jetty spy directory stay in
    // place.
    for (String name : jettySpy.list())
    {
      Spy spy = jettySpy.find(name);
      if (spy != null && spy instanceof JettyStatisticsSpy)
      {
        jettySpy.remove(name);
      }
    }
  }

  private static final class JettyStatisticsSpy extends Spy
  {
    /**
     * Holds the statistics bean of one connector from the run that created it;
     * removeAllJettyStatisticsSpy drops it before each restart and stop.
     */
    private ConnectionStatistics stats;

    private JettyStatisticsSpy(ConnectionStatistics stats)
    {
      this.stats = stats;
    }

    public void write(SpyWriter out)
      throws Exception
    {
      out.startProps();
      out.trTitle("Connector stats", 2);
      out.prop("state", stats.getState());
      out.prop("received bytes", stats.getReceivedBytes());
      out.prop("received bytes rate", stats.getReceivedBytesRate());
      out.prop("sent bytes", stats.getSentBytes());
      out.prop("sent bytes rate", stats.getSentBytesRate());
      out.prop("max duration (ms)", stats.getConnectionDurationMax());
      out.prop("mean duration (ms)", stats.getConnectionDurationMean());
      out.prop("stddev duration (ms)", stats.getConnectionDurationStdDev());
      out.prop("total connections", stats.getConnectionsTotal());
      out.prop("current connections", stats.getConnections());
      out.prop("max connections", stats.getConnectionsMax());
      out.prop("received messages", stats.getReceivedMessages());
      out.prop("received messages rate", stats.getReceivedMessagesRate());
      out.prop("sent messages", stats.getSentMessages());
      out.prop("sent messages rate", stats.getSentMessagesRate());
      out.endProps();
    }
  }
  //endregion Spy

  /**
   * Tie a webservlet into the servlet chain,
   * using a Jetty ServletContextHandler for the servlet
   */
  private final Map<String, BWebServlet> byServletName = new HashMap<>();
  // Maps each registered servlet to its context handler, filled by addWebServlet and emptied entry
  // by entry in doUnregister.
  private final Map<BWebServlet, Handler> byHandler = new HashMap<>();


  // Volatile because start, stop, servlet registration and the spy page read these fields from
  // different threads.
  private volatile Server jetty;
  private volatile ContextHandlerCollection contextHandlers;
  private volatile QueuedThreadPool threadPool;

  private volatile NCSARequestLog ncsaRequestLog;

  private volatile Authenticator authenticator;

  private volatile SessionManager sessManager;
  private boolean logHandlerSet;
  // Static and filled once by the first serviceStarted; configureNiagaraWebApp skips profile
  // filters while it is still null.
  private static volatile Collection<TypeInfo> profileFilterFactories;

  //region constants
  private static final String preloginPath = "/prelogin";
  private static final String loginPath = "/login";
  private static final String logoutPath = "/logout";
  private static final String webstartPath = "/webstart";
  // Shared by the login service and every context's security handler, which must agree on the
  // realm name.
  private static final String defaultRealmName = "station";

  // Server messages go to the "web" logger, while session invalidation failures use the session
  // manager's logger.
  private static final Logger log = Logger.getLogger("web");

  private static final String jettySpyName = "stationJetty";
  // Only responses with these content types are compressed when gzip is enabled; all other types
  // pass through uncompressed.
  private static final String[] GZIP_MIME_TYPES = {
    "text/plain", "text/html", "text/css", "text/javascript",
    "application/xml", "application/xhtml+xml",
    "application/rss+xml",
    "application/javascript", "application/x-javascript",
    "application/json"
  };

  // Properties whose change must not restart the server, mostly service settings and the service's
  // own state, status and enabled slots; every other changed property schedules a restart.
  private static final Set<Property> restartBlacklist = Collections.unmodifiableSet(new HashSet<Property>(Arrays.asList(
                  // Service props
                  BWebService.requireHttpsForPasswords,
                  BWebService.xFrameOptions,
                  BWebService.loginTemplate,
                  BWebService.clientEnvironments,
                  BWebService.showStackTrace,
                  BWebService.loadJxBrowserFromCloud,
                  BWebService.appletModuleCachingType,

                  // Some BWebServer, BAbstractService props
                  BWebServer.serverState,
                  BAbstractService.status,
                  BAbstractService.faultCause,
                  BAbstractService.enabled)));

  // Read once at class load from the web.validateCertificate system property, and shown on the
  // Jetty spy page.
  private static final boolean validateCertificate = AccessController.doPrivileged((PrivilegedAction<Boolean>)()-> Boolean.getBoolean("web.validateCertificate"));
  /**
   * Tells the maximum time to keep an idle connection open.
   */
  private static final int idleTimeout = AccessController.doPrivileged((PrivilegedAction<Integer>)()-> Integer.getInteger("web.idleTimeout", 5*60*1000));


  //endregion

  static
  {
    //region jetty flags
    AccessController.doPrivileged((PrivilegedAction<Void>)JettyUtil::jettyPreconfigure);
    //endregion

  }

}
