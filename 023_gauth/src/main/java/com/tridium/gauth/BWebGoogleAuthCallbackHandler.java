package com.tridium.gauth;

import com.tridium.authn.ScramServerCallback;
import com.tridium.net.HttpUtil;
import com.tridium.nre.auth.NiagaraStationAlgorithmBundle;
import com.tridium.nre.auth.ScramServer;
import com.tridium.web.authn.HttpUserKeyFactory;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.TextUtil;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.authn.BWebCallbackHandler;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Authentication callback handler for username, password, and google token authentication
 **/
@NiagaraType (
  agent = @AgentOn (
    types = { "gauth:GoogleAuthenticationScheme" }
  )
)
public class BWebGoogleAuthCallbackHandler extends BWebCallbackHandler
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebGoogleAuthCallbackHandler.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final String ACTION_CLIENT_FIRST_MESSAGE = "sendClientFirstMessage";
  public static final String ACTION_CLIENT_FINAL_MESSAGE = "sendClientFinalMessage";
  public static final String KEY_CLIENT_FIRST_MESSAGE = "clientFirstMessage";
  public static final String KEY_CLIENT_FINAL_MESSAGE = "clientFinalMessage";

////////////////////////////////////////////////////////////////
// Login process
////////////////////////////////////////////////////////////////

  /**
   * This method is entered by successive requests of the login exchange.
   * Once the final request carrying the token has been received, this
   * handler simply returns indicating failure.
   */
  @Override
  public int handleRequest(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    Map<String, String> params = new HashMap<>();

    // End of process request : fail except of final state
    if (finalRequest == true)
    {
      return 0;
    }

    /*
       We examine content type. If content type is not one we know about, we simply
       give up and let another handler on the chain handle it.
    */
    if (req.getContentType() == null ||
        !req.getContentType().startsWith("application/x-niagara-login-support"))
    {
      return 3;
    }

    /*
       We read content data from request.
     */
    int contentLength = req.getContentLength();
    if (contentLength < 0)
    {
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return 1;
    }
    byte[] buf = readContent(req.getInputStream(), contentLength);

    /*
       Extract '&'-separated parts of the parameters. First
       separate out into parts, then find the name and value in each
       part. Combine the name and value fields into a name/value table
       for later.
    */
    String contents = new String(buf);
    String[] pairs = TextUtil.split(contents, '&');
    for (String pair : pairs)
    {
      int index = pair.indexOf('=');
      if (index < 0)
      {
        continue;
      }
      String key = pair.substring(0, index);
      String value = pair.substring(index + 1);
      params.put(HttpUtil.decodeUrl(key), decodeValue(key, value));
    }

    /*
      We check the action parts to see if there is one that we handle. We
      can handle sendClientFirstMessage, sendClientFinalMessage, and sendGoogleToken.
     */
    if (ACTION_CLIENT_FIRST_MESSAGE.equals(params.get("action")))
    {
      String clientFirstMessage = params.get("clientFirstMessage");
      scramServer = new ScramServer(NiagaraStationAlgorithmBundle.getInstance(), new HttpUserKeyFactory());
      username = ScramServer.extractUsername(clientFirstMessage);
      String serverFirstMessage = scramServer.createServerFirstMessage(clientFirstMessage);

      resp.setStatus(200);
      resp.setContentType("text/plain");
      resp.getWriter().print(serverFirstMessage);
      resp.getWriter().flush();
      return 1;
    }
    else if (ACTION_CLIENT_FINAL_MESSAGE.equals(params.get("action")))
    {
      String clientFinalMessage = params.get("clientFinalMessage");
      if (scramServer == null)
      {
        throw new AuthenticationException("CallbackHandler in incorrect state");
      }

      String serverFinalMessage = null;
      try
      {
        serverFinalMessage = scramServer.createServerFinalMessage(clientFinalMessage);
      }
      catch (Exception e)
      {
        // ignore
      }

      resp.setStatus(200);
      resp.setContentType("text/plain");
      resp.getWriter().print(serverFinalMessage);
      resp.getWriter().flush();
      return 1;
    }
    else if ("sendGoogleToken".equals(params.get("action")))
    {
      token = params.get("token");
      finalRequest = true;
      return 1;
    }
    else
    {
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return 1;
    }
  }

////////////////////////////////////////////////////////////////
// Mandatory Callbacks
////////////////////////////////////////////////////////////////

  @Override
  public String getUsername()
  {
    return username;
  }

  @Override
  public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
  {
    for (Callback callback : callbacks)
    {
      if (callback instanceof ScramServerCallback)
      {
        ((ScramServerCallback)callback).setServer(scramServer);
        ((ScramServerCallback)callback).setUsername(username);
      }
      else if (callback instanceof TextInputCallback)
      {
        ((TextInputCallback)callback).setText(token);
      }
      else
      {
        throw new UnsupportedCallbackException(callback, "Callback " + callback.getClass().getName() + " is not supported.");
      }
    }
  }

////////////////////////////////////////////////////////////////
// Decoding
////////////////////////////////////////////////////////////////

  /**
   * Extract parameter value. For SCRAM message parameters, leave text intact.
   * Otherwise unescape URL encodings from value.
   */
  private static byte[] readContent(InputStream in, int length)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    int remaining = length;
    while (remaining > 0)
    {
      int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0)
      {
        throw new EOFException();
      }
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  private static String decodeValue(String key, String value)
  {
    if (key.equals(KEY_CLIENT_FIRST_MESSAGE) || key.equals(KEY_CLIENT_FINAL_MESSAGE))
    {
      return value;
    }
    else
    {
      return HttpUtil.decodeUrl(value);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private ScramServer scramServer = null;
  private String username = null;
  private boolean finalRequest = false;
  private String token = null;
}
