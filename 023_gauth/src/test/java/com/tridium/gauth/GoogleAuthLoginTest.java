/*
 * Boots a station with a user service holding two users, one with a token secret and one without,
 * and registers the two-factor scheme. Logins run through the web callback handler and through the
 * paired fox handlers. Each login runs the password exchange as a SCRAM client, sends a token, and
 * then runs GoogleAuthLoginModule's login and commit on a fresh Subject. Tokens are computed in
 * the test from the current time, apart from GoogleAuthenticator's own code.
 */
package com.tridium.gauth;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.authn.AuthenticationClient;
import com.tridium.fox.session.FoxSession;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.nre.auth.NiagaraStationAlgorithmBundle;
import com.tridium.nre.auth.ScramClient;
import com.tridium.sys.Boot;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import javax.baja.security.BICredentials;
import javax.baja.security.BPassword;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Two-factor logins on a booted station: password by SCRAM over HTTP or fox, then the time-based token. */
class GoogleAuthLoginTest
{
  static final String SECRET = "JBFHX9CSUMMI2IFV"; // base32 of "Hello!\xde\xad\xbe\xef"
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("gauth", ".txt");
    // The nokey user has an authenticator with no secretKey value, so its secret keeps the
    // default.
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=gauth", "/Services baja:ServiceContainer", "/Services/UserService baja:UserService",
      "/Services/UserService/operator baja:User password=op-pass",
      "/Services/UserService/operator/googleAuthenticator gauth:GoogleAuthAuthenticator secretKey=" + SECRET,
      "/Services/UserService/nokey baja:User password=nk-pass",
      "/Services/UserService/nokey/googleAuthenticator gauth:GoogleAuthAuthenticator",
      "/Services/AuthenticationService baja:AuthenticationService",
      "/Services/AuthenticationService/GoogleAuthenticationScheme gauth:GoogleAuthenticationScheme", ""));
    station = Boot.boot(f);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    Sys.setStation(null, false);
  }

  /** The current token of the secret, as an authenticator app shows it (RFC 6238). */
  static long token() throws Exception
  {
    // The key is read here from Base64 text, not through the base32 decoder, so the expected token
    // does not depend on the code being tested.
    byte[] key = Base64.getDecoder().decode("SGVsbG8h3q2+7w==");
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(key, "HmacSHA1"));
    // Dividing the milliseconds by 30000 gives the 30-second step number as a big-endian
    // eight-byte counter.
    byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
    // Byte 19 is the last byte of the 20-byte SHA-1 result, and its low four bits choose the
    // offset.
    int o = h[19] & 0xF;
    return (((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF)) % 1_000_000;
  }

  /** Posts a login-support form to the handler; returns what it answered. */
  static String post(BWebGoogleAuthCallbackHandler h, String body) throws Exception
  {
    // The request is a dynamic proxy that answers only the content type, the content length and
    // the input stream; every other method returns null. The response answers only getWriter.
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    ByteArrayInputStream in = new ByteArrayInputStream(b);
    ServletInputStream sin = new ServletInputStream()
    {
      public int read() { return in.read(); }
      // Reports the stream finished once no bytes remain, so the handler stops reading at the end
      // of the form.
      public boolean isFinished() { return in.available() == 0; }
      public boolean isReady() { return true; }
      public void setReadListener(ReadListener l) {}
    };
    HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
      (p, m, a) -> m.getName().equals("getContentType") ? "application/x-niagara-login-support"
        : m.getName().equals("getContentLength") ? b.length : m.getName().equals("getInputStream") ? sin : null);
    StringWriter out = new StringWriter();
    PrintWriter pw = new PrintWriter(out);
    HttpServletResponse resp = (HttpServletResponse)Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
      (p, m, a) -> m.getName().equals("getWriter") ? pw : null);
    // The test requires the handler to answer 1 for every form it posts.
    assertEquals(1, h.handleRequest(req, resp));
    pw.flush();
    return out.toString();
  }

  static BWebGoogleAuthCallbackHandler webHandler()
  {
    // Takes the default agent of the web handler type registered on the scheme.
    return (BWebGoogleAuthCallbackHandler)new BGoogleAuthenticationScheme().getAgents()
      .filter(javax.baja.agent.AgentFilter.is(BWebGoogleAuthCallbackHandler.TYPE)).getDefault().getInstance();
  }

  static Subject login(CallbackHandler h) throws Exception
  {
    // Each login uses a new Subject and empty shared state and options. A rejected login throws
    // FailedLoginException from login, which the failure tests expect.
    Subject s = new Subject();
    GoogleAuthLoginModule m = new GoogleAuthLoginModule();
    m.initialize(s, h, new HashMap<>(), new HashMap<>());
    assertTrue(m.login());
    assertTrue(m.commit());
    return s;
  }

  static BWebGoogleAuthCallbackHandler webLogin(String user, String password, long token) throws Exception
  {
    BWebGoogleAuthCallbackHandler h = webHandler();
    // All three posts go to the same handler instance, which must keep the exchange state between
    // them.
    ScramClient c = new ScramClient(NiagaraStationAlgorithmBundle.getInstance(), user, password);
    String serverFirst = post(h, "action=sendClientFirstMessage&clientFirstMessage=" + c.createClientFirstMessage());
    String serverFinal = post(h, "action=sendClientFinalMessage&clientFinalMessage=" + c.createClientFinalMessage(serverFirst));
    // When the handler answers the text null, the server's final message is not verified.
    if (!serverFinal.equals("null")) c.processServerFinalMessage(serverFinal);
    // The token is posted even after a wrong password, so the failure only shows when the login
    // module runs.
    post(h, "action=sendGoogleToken&token=" + token);
    return h;
  }

  @Test
  void webLoginWithPasswordAndTokenAddsUser() throws Exception
  {
    // The principal added on success is the user object held by the user service.
    Subject s = login(webLogin("operator", "op-pass", token()));
    assertTrue(s.getPrincipals().contains(BUserService.getService().getUser("operator")));
  }

  @Test
  void wrongTokenOrPasswordOrNoSecretFailsLogin() throws Exception
  {
    // Adding 500,000 modulo one million gives another six-digit number; for example, 123456
    // becomes 623456.
    assertThrows(FailedLoginException.class, () -> login(webLogin("operator", "op-pass", (token() + 500_000) % 1_000_000)));
    assertThrows(FailedLoginException.class, () -> login(webLogin("operator", "wrong", token())));
    // The nokey user's failure message must name the missing secret.
    FailedLoginException e = assertThrows(FailedLoginException.class, () -> login(webLogin("nokey", "nk-pass", token())));
    assertTrue(e.getMessage().contains("no google secret key"));
  }

  @Test
  void foxLoginRunsScramThenSendsToken() throws Exception
  {
    BFoxClientConnection conn = new BFoxClientConnection();
    // The two sessions are connected to each other. The client runs asynchronously so that it and
    // the server handler can exchange messages at the same time.
    FoxSession[] ends = FoxSession.pair(conn);
    BFoxGoogleClientAuthnHandler client = new BFoxGoogleClientAuthnHandler();
    client.setData(new javax.baja.security.BUsernameCredential("operator"));
    long token = token();
    AuthenticationClient asks = new AuthenticationClient()
    {
      public boolean isSecure() { return true; }
      public javax.baja.security.BIUserCredentials requestUsername(javax.baja.security.AuthenticationRealm r) { return null; }
      // Answers with credentials built from the seed's username, the user's password and the token
      // computed before the exchange started.
      public BICredentials requestInformation(javax.baja.security.AuthenticationRealm r, String scheme, int step, javax.baja.sys.BIObject seed)
      {
        BGoogleAuthCredentials c = new BGoogleAuthCredentials(((BGoogleAuthCredentials)seed).getUsername(), "op-pass");
        c.setToken(String.valueOf(token));
        return c;
      }
    };
    CompletableFuture<Void> sent = CompletableFuture.runAsync(() -> {
      try { client.handleAuthentication(ends[0], asks); } catch (Exception e) { throw new RuntimeException(e); }
    });
    BFoxGoogleAuthCallbackHandler server = new BFoxGoogleAuthCallbackHandler();
    server.setSession(ends[1]);
    Subject s = login(server);
    // Rethrows any failure on the client side after the server login has finished.
    sent.get();
    assertEquals("operator", server.getUsername());
    // Exactly one BUser principal is added by the commit.
    assertEquals(1, s.getPrincipals(BUser.class).size());
  }

  @Test
  void credentialsEncodeAndCompareAllThreeParts() throws Exception
  {
    BGoogleAuthCredentials a = new BGoogleAuthCredentials("operator", BPassword.make("op-pass"));
    a.setToken("123456");
    // Encoding and decoding with null contexts must give equivalent credentials. Changing only the
    // token then breaks the equivalence.
    BGoogleAuthCredentials b = (BGoogleAuthCredentials)a.decodeCredentials(a.encodeCredentials(null), null);
    assertTrue(a.equivalent(b));
    b.setToken("654321");
    assertFalse(a.equivalent(b));
  }
}
