/*
 * Checks that the station's web and fox logins of operator need both the password and the token
 * from GoogleAuthLoginTest.token(), while admin still logs in by password alone. The web test runs
 * login and post: a SCRAM exchange, then the token, then a closing post to j_security_check. The
 * fox test hands credentials to connect. Each test calls TestStation.get() first so the station is
 * running. A wrong token is the right one plus 500000, modulo 1000000; for example, 123456 becomes
 * 623456, which always differs from the right token and has at most six digits.
 */
package com.tridium.gauth;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxService;
import com.tridium.jetty.TestStation;
import com.tridium.nre.auth.NiagaraStationAlgorithmBundle;
import com.tridium.nre.auth.ScramClient;

import java.io.IOException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.baja.security.BICredentials;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** The station's own web and fox logins of the user operator, whose scheme is the two-factor one (station/station.txt). */
class StationTwoFactorLoginTest
{
  @Test
  void operatorNeedsPasswordAndToken() throws Exception
  {
    TestStation.get();
    TestStation.Client form = new TestStation.Client();
    // A plain form login with the right password is sent back to the login page. The session stays
    // unauthenticated, so /spy/ still redirects.
    assertTrue(form.login("/spy", "operator", "operator-demo").headers().firstValue("Location").get().endsWith("/spy/login"));
    assertEquals(302, form.get("/spy/").statusCode());

    // The wrong token ends in a redirect and the right one in the page; nothing else differs
    // between the two logins.
    assertEquals(302, login("operator-demo", (GoogleAuthLoginTest.token() + 500_000) % 1_000_000).get("/spy/").statusCode());
    assertEquals(200, login("operator-demo", GoogleAuthLoginTest.token()).get("/spy/").statusCode());
  }

  @Test
  void foxLoginOfOperatorNeedsTheToken() throws Exception
  {
    TestStation.get();
    BGoogleAuthCredentials operator = new BGoogleAuthCredentials("operator", "operator-demo");
    operator.setToken(String.valueOf((GoogleAuthLoginTest.token() + 500_000) % 1_000_000));
    assertThrows(IOException.class, () -> connect(operator));
    operator.setToken(String.valueOf(GoogleAuthLoginTest.token()));
    assertTrue(connect(operator).isConnected());
    // Plain name and password credentials for operator are refused with a cancelled login, while
    // admin's plain credentials connect and a wrong admin password fails.
    IOException refused = assertThrows(IOException.class, () -> connect(new BUsernameAndPassword("operator", "operator-demo")));
    assertTrue(refused.getMessage().contains("Login failed: Cancelled"), refused.getMessage());
    assertTrue(connect(new BUsernameAndPassword("admin", "admin-demo")).isConnected());
    assertThrows(IOException.class, () -> connect(new BUsernameAndPassword("admin", "operator-demo")));
  }

  /** A client connection to the station's fox port that logs in with the credentials. */
  static BFoxClientConnection connect(BICredentials credentials) throws Exception
  {
    BFoxClientConnection c = new BFoxClientConnection();
    // The port is read from the running fox service. A refused login surfaces from engageNoRetry
    // as the IOException the tests assert on.
    c.setString(BFoxClientConnection.address, "127.0.0.1");
    c.setInt(BFoxClientConnection.port, ((BFoxService)Sys.getService(BFoxService.TYPE)).getPort());
    c.setCredentials(credentials);
    c.engageNoRetry(c);
    return c;
  }

  /** SCRAM, then the token, posted to j_security_check as login-support requests, then the post that ends the login. */
  static TestStation.Client login(String password, long token) throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    ScramClient scram = new ScramClient(NiagaraStationAlgorithmBundle.getInstance(), "operator", password);
    // The body of the first response is the server's first SCRAM message, and it feeds the client
    // final message. All posts go through one client because the authenticator keeps the scheme's
    // web callback handler in the session between requests. Only the first post names j_username,
    // which picks the scheme.
    String serverFirst = post(c, "?j_username=operator", "action=sendClientFirstMessage&clientFirstMessage=" + scram.createClientFirstMessage()).body();
    post(c, "", "action=sendClientFinalMessage&clientFinalMessage=" + scram.createClientFinalMessage(serverFirst));
    post(c, "", "action=sendGoogleToken&token=" + token);
    post(c, "", "");
    return c;
  }

  static HttpResponse<String> post(TestStation.Client c, String query, String body) throws Exception
  {
    // The query is appended as given, so it is empty after the first step; every step uses the
    // login-support content type.
    return c.send("POST", "/spy/j_security_check" + query, HttpRequest.BodyPublishers.ofString(body), "application/x-niagara-login-support");
  }
}
