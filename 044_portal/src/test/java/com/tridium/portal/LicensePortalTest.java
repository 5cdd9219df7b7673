/*
 * Runs the licence download and the portal API calls against a local portal server that refuses
 * them, with the portal.host system property pointing at that server for the whole class.
 */
package com.tridium.portal;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.tridium.portal.api.PortalApi;
import com.tridium.portal.api.PortalApiException;
import com.tridium.portal.util.LicenseDownload;

import java.io.File;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The licence download and the portal requests, against the portal stand-in on loopback (it refuses them). */
class LicensePortalTest
{
  static HttpServer portal;

  @BeforeAll
  static void start() throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back from the server's address.
    portal = standin.portal.LicensePortal.start(0);
    System.setProperty("portal.host", "http://127.0.0.1:" + portal.getAddress().getPort());
  }

  @AfterAll
  static void stop() { portal.stop(0); System.clearProperty("portal.host"); }

  @Test
  void refusedDownloadWritesNoLicence()
  {
    File dir = new File(Sys.getNiagaraHome(), "security/licenses");
    // The folder listing taken here is compared afterwards, so any licence file written would fail
    // the test.
    String[] before = dir.list();
    PortalApiException e = assertThrows(PortalApiException.class, () -> LicenseDownload.main(new String[0]));
    assertEquals("Refused: no licence is issued for host " + PortalApi.MY_HOST_ID, e.getMessage());
    assertArrayEquals(before, dir.list());
    assertThrows(PortalApiException.class, () -> PortalApi.getCertificate("acme"));
  }

  @Test
  void licenceNamesMayNotLeaveTheFolder()
  {
    // A vendor of ../../escaped would place the licence file outside the licenses folder, so
    // copyLicenses must throw and write nothing.
    XElem bad = new XElem("license").addAttr("vendor", "../../escaped");
    assertThrows(BajaRuntimeException.class, () -> LicenseDownload.copyLicenses(new XElem[] { bad }));
    assertFalse(new File(Sys.getNiagaraHome(), "escaped.license").exists());
  }

  @Test
  void noPortalIsOffline()
  {
    // Nothing is expected to listen on port 1, so the check must report offline. The finally block
    // points the property back at the server.
    System.setProperty("portal.host", "http://127.0.0.1:1");
    try { assertFalse(PortalApi.checkConnectivity()); }
    finally { System.setProperty("portal.host", "http://127.0.0.1:" + portal.getAddress().getPort()); }
    assertTrue(PortalApi.checkConnectivity());
  }
}
