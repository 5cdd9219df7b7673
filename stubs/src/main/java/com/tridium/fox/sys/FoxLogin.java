// Stand-in for the host framework: the login of every fox connection, through the authentication
// scheme named by the user; the scheme's fox handlers (or the password) go as tuning messages over the connection.
package com.tridium.fox.sys;

import com.tridium.authn.BAuthenticationService;
import com.tridium.authn.SimpleAuthenticationClient;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.session.FoxSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.baja.agent.AgentInfo;
import javax.baja.authn.BAuthenticationScheme;
import javax.baja.fox.authn.BFoxCallbackHandler;
import javax.baja.fox.authn.BFoxClientAuthnHandler;
import javax.baja.security.AuthenticationException;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.security.BUsernameCredential;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

final class FoxLogin
{
  private FoxLogin() {}

  /** The client's half, after the hello: names the user ("" without credentials), then logs in as the station asks. */
  static void client(BFoxClientConnection conn, DataInputStream in, DataOutputStream out) throws IOException
  {
    BUsernameAndPassword user = conn.getCredentials() instanceof BUsernameAndPassword
      ? (BUsernameAndPassword)conn.getCredentials() : new BUsernameAndPassword();
    out.writeUTF(user.getUsername());
    out.flush();
    String scheme = in.readUTF();
    FoxSession session = new Wire(conn, in, out);
    try
    {
      BFoxClientAuthnHandler handler = scheme.isEmpty() ? null : agent(Sys.getType(scheme).getInstance(), BFoxClientAuthnHandler.class);
      if (handler == null)
        send(session, "password", user.getPassword().getValue());
      else
      {
        handler.setData(new BUsernameCredential(user.getUsername()));
        handler.handleAuthentication(session, new SimpleAuthenticationClient(user));
      }
    }
    catch (IOException e) { throw e; }
    catch (Exception e) { throw new IOException("Login failed: " + e.getMessage(), e); }
    String failure = in.readUTF();
    if (!failure.isEmpty()) throw new IOException("Login failed: " + failure);
  }

  /** The station's half: logs the named user in through the user's scheme and returns that user; a failure (an unknown or empty name too) ends the connection. */
  static BUser server(DataInputStream in, DataOutputStream out) throws IOException
  {
    String username = in.readUTF();
    BAuthenticationService service = (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
    BUser user = ((BUserService)Sys.getService(BUserService.TYPE)).getUser(username);
    BAuthenticationScheme scheme = service.getScheme(user == null ? null : user.getString(BUser.authenticationSchemeName));
    BFoxCallbackHandler handler = scheme == null ? null : agent(scheme, BFoxCallbackHandler.class);
    out.writeUTF(handler == null ? "" : scheme.getType().toString());
    out.flush();
    FoxSession session = new Wire(null, in, out);
    CallbackHandler callbacks = handler;
    if (handler != null)
      handler.setSession(session);
    else
    {
      String password = session.receiveTuning("password").getString("password");
      callbacks = cbs -> { for (Callback c : cbs) password(c, username, password); };
    }
    String failure = "";
    try { service.authenticate(null, user, callbacks, scheme); }
    catch (AuthenticationException | UncheckedIOException e) { failure = String.valueOf(e.getMessage()); }
    out.writeUTF(failure);
    out.flush();
    if (!failure.isEmpty()) throw new IOException("fox login of " + username + " failed: " + failure);
    return user;
  }

  private static void password(Callback c, String username, String password) throws UnsupportedCallbackException
  {
    if (c instanceof NameCallback) ((NameCallback)c).setName(username);
    else if (c instanceof PasswordCallback) ((PasswordCallback)c).setPassword(password.toCharArray());
    else throw new UnsupportedCallbackException(c);
  }

  /** A new agent of the object of that class (the scheme's fox handlers), or null. */
  private static <T> T agent(BObject on, Class<T> cls)
  {
    for (AgentInfo a : on.getAgents().list())
      if (cls.isInstance(a.getInstance())) return cls.cast(a.getInstance());
    return null;
  }

  private static void send(FoxSession session, String name, String value)
  {
    FoxMessage m = new FoxMessage();
    m.add(name, value);
    session.sendTuning(name, m);
  }

  /** A fox session whose tuning messages go over the connection's streams: name, then the field pairs. */
  private static final class Wire extends FoxSession
  {
    Wire(Object conn, DataInputStream in, DataOutputStream out) { super(conn); this.in = in; this.out = out; }

    public void sendTuning(String name, FoxMessage msg)
    {
      try
      {
        String[] pairs = msg.pairs();
        out.writeUTF(name);
        out.writeInt(pairs.length);
        for (String p : pairs) out.writeUTF(p);
        out.flush();
      }
      catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FoxMessage receiveTuning(String name) throws IOException
    {
      String got = in.readUTF();
      String[] pairs = new String[in.readInt()];
      for (int i = 0; i < pairs.length; ++i) pairs[i] = in.readUTF();
      if (!name.equals(got)) throw new IOException("Expected " + name + ", received " + got + " (" + getState() + ")");
      return new FoxMessage().fill(pairs, 0);
    }

    private final DataInputStream in;
    private final DataOutputStream out;
  }
}
