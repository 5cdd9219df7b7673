/*
 * Runs against the shared test station, which has no licence, and checks how the webstart and wb
 * servlets answer. webstart refuses its known resources outright, while wb first requires a login
 * and then refuses because of the licence.
 */
package com.tridium.web.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The station holds no licence, so the Workbench servlets answer as the code says for that. */
class WorkbenchServletsTest
{
  @BeforeAll
  static void boot() throws Exception
  {
    TestStation.get();
  }

  @Test
  void webStartAnswersUnlicensed() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    // The parameters request gets 403 with the licence message as its body, and the jnlp request
    // also gets 403. An unknown webstart path gets a 302 redirect instead.
    HttpResponse<String> params = c.get("/webstart/webstartparams");
    assertEquals(403, params.statusCode());
    assertEquals("This station is not licensed for Workbench", params.body());
    assertEquals(403, c.get("/webstart/wbwebstart.jnlp").statusCode());
    assertEquals(302, c.get("/webstart/unknown").statusCode());
  }

  @Test
  void wbIsBehindLoginAndLicence() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    // An unauthenticated wb request is redirected, and its Location ends with "/wb/prelogin".
    assertTrue(c.get("/wb/modulelist").headers().firstValue("Location").orElse("").endsWith("/wb/prelogin"));
    // The login itself answers 302. After it, even keepalive gets 403, so the licence check
    // applies to every wb path.
    assertEquals(302, c.login("/wb", "admin", "admin-demo").statusCode());
    assertEquals(403, c.get("/wb/modulelist").statusCode());
    assertEquals(403, c.get("/wb/keepalive").statusCode());
  }
}
