package com.tridium.box;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;

import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public final class BoxWebSocketServlet
  extends WebSocketServlet
{
  public void configure(WebSocketServletFactory factory)
  {
    // Configure the WebSocket Factory with our preferred WebSocketPolicy
    WebSocketPolicy policy = factory.getPolicy();
    // These limits come from system properties read once when the class loads, so changing them
    // needs a restart.
    policy.setIdleTimeout(idleTimeout);
    policy.setMaxTextMessageBufferSize(maxTextMessageBufferSize);
    policy.setMaxTextMessageSize(maxTextMessageSize);
    policy.setMaxBinaryMessageBufferSize(maxBinaryMessageBufferSize);
    policy.setMaxBinaryMessageSize(maxBinaryMessageSize);

    // Provide a way to create our BoxWebSockets
    factory.setCreator(new BoxWebSocketCreator());
  }

  private static class BoxWebSocketCreator
    implements WebSocketCreator
  {
    @Override
    public Object createWebSocket(ServletUpgradeRequest req, ServletUpgradeResponse resp)
    {
      try
      {
        // If our server is down, don't try to create a websocket
        BBoxService boxService = (BBoxService) Sys.getService(BBoxService.TYPE);
        BWebService webService = (BWebService) Sys.getService(BWebService.TYPE);

        // If the box service or the box websocket acceptor are down, then the socket can't be created
        if ( !boxService.isOperational()
          || !boxService.getWebSocketAcceptor().isOperational()
        )
        {
          // Returning null tells Jetty not to create a socket for this upgrade request.
          return null;
        }

        // if httpsOnly enabled, check that the request is indeed https, otherwise fail.
        if ( webService.getHttpsEnabled()
          && webService.getHttpsOnly()
          && !req.isSecure() )
        {
          return null;
        }

        // Otherwise, try to create the socket via the acceptor
        return new BBoxWebSocketAcceptor.BoxWebSocket();
      }
      catch (ServiceNotFoundException ignore) { }

      // We got a ServiceNotFoundException, the socket cannot be created.
      return null;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Configuration properties -- system properties
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // WebSocket Properties
  private static final long idleTimeout = AccessController.doPrivileged((PrivilegedAction<Long>) () -> Long.getLong("box.ws.idleTimeout", 60_000L));
  /**
   * Properties are read inside doPrivileged so the lookup works under a security manager.
   * Defaults: idle timeout 60_000 ms (60 s), text buffer 64 * 1024 = 65536 bytes, text message 256
   * * 1024 = 262144 bytes, binary buffer 65536 bytes, binary message 128 * 1024 = 131072 bytes.
   */
  private static final int maxTextMessageBufferSize = AccessController.doPrivileged((PrivilegedAction<Integer>) () -> Integer.getInteger("box.ws.maxTextMessageBufferSize", 64 * 1024));
  private static final int maxTextMessageSize = AccessController.doPrivileged((PrivilegedAction<Integer>) () -> Integer.getInteger("box.ws.maxTextMessageSize", 256 * 1024));
  private static final int maxBinaryMessageBufferSize = AccessController.doPrivileged((PrivilegedAction<Integer>) () -> Integer.getInteger("box.ws.maxBinaryMessageBufferSize", 64 * 1024));
  private static final int maxBinaryMessageSize = AccessController.doPrivileged((PrivilegedAction<Integer>) () -> Integer.getInteger("box.ws.maxBinaryMessageSize", 128 * 1024));

  /**
   * Servlet Serializable UID.
   */
  private static final long serialVersionUID = -766964156921604029L;
}
