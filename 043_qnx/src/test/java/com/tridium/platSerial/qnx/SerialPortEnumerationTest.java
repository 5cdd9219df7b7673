/*
 * Checks the QNX serial platform service's port enumeration on a titan host. Each test writes a
 * USB map to /tmp/u_map and a whitelist properties file, and points the niagara.hostModel and
 * niagara.hdk8000.whitelist system properties at them. It then expects only map lines with
 * whitelisted vendor and product ids to become ports. Every test restores the host model it found
 * and deletes the map in a finally block, because that path and those properties are shared across
 * the JVM.
 */
package com.tridium.platSerial.qnx;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The QNX serial platform service's port enumeration, on the USB expansion map of a "titan" host
 * (/tmp/u_map, written here) and the ordering of port names. The natives are not loaded here.
 */
class SerialPortEnumerationTest
{
  @Test
  void approvedUsbPortsOfTheMapBecomePorts() throws Exception
  {
    Path map = Path.of("/tmp/u_map"), whitelist = Files.createTempFile("hdk", ".properties");
    // The backslash escapes the colon, which the properties format would otherwise read as a key
    // separator, so the key reads 0403:6001.
    Files.writeString(whitelist, "0403\\:6001=FTDI/USB Serial\n");
    // Only COM3 carries the whitelisted ids 0403 and 6001, so COM4's 1234 5678 is expected to be
    // dropped, even though its vendor text nests parentheses.
    Files.writeString(map, "# usb map\n"
      + "COM3 /dev/ser3 serial 2 0403 6001 A1B2 1.00 port1  (FTDI) (USB Serial)\n"
      + "COM4 /dev/ser4 serial 3 1234 5678 C3D4 1.00 port2  (Acme (EU)) (Modem)\n");
    String model = System.getProperty("niagara.hostModel");
    System.setProperty("niagara.hostModel", "titan");
    System.setProperty("niagara.hdk8000.whitelist", whitelist.toString());
    try
    {
      BSerialPortPlatformServiceQnx svc = new BSerialPortPlatformServiceQnx();
      assertArrayEquals(new String[] { "COM3" }, svc.loadPortIdentifiers());
      BSerialPortQnx port = (BSerialPortQnx)svc.get("COM3");
      assertEquals("/dev/ser3", port.getOsPortName());
      // The expected values tie index 3 to /dev/ser3 and module position 2 to the fourth field of
      // the COM3 line.
      assertEquals(3, port.getPortIndex());
      assertEquals(2, port.getModulePosition());
      assertEquals("FTDI", port.getVendor());
      assertEquals("USB Serial", port.getProduct());
      assertEquals("none", port.getOwner());
    }
    finally
    {
      // System.setProperty throws on a null value, so a host model that was unset is cleared
      // instead.
      if (model == null) System.clearProperty("niagara.hostModel"); else System.setProperty("niagara.hostModel", model);
      System.clearProperty("niagara.hdk8000.whitelist");
      Files.deleteIfExists(map);
      Files.deleteIfExists(whitelist);
    }
  }

  @Test
  void aOneCharacterUsbPortBeforeTheVendorStillMakesAPort() throws Exception
  {
    Path map = Path.of("/tmp/u_map"), whitelist = Files.createTempFile("hdk", ".properties");
    Files.writeString(whitelist, "0403\\:6001=FTDI/USB Serial\n");
    // Here the USB port field is the single character 2 rather than port1, directly before the
    // vendor text.
    Files.writeString(map, "COM5 /dev/ser5 serial 1 0403 6001 A1B2 1.00 2 (FTDI) (USB Serial)\n");
    String model = System.getProperty("niagara.hostModel");
    System.setProperty("niagara.hostModel", "titan");
    System.setProperty("niagara.hdk8000.whitelist", whitelist.toString());
    try
    {
      assertArrayEquals(new String[] { "COM5" }, new BSerialPortPlatformServiceQnx().loadPortIdentifiers());
    }
    finally
    {
      if (model == null) System.clearProperty("niagara.hostModel"); else System.setProperty("niagara.hostModel", model);
      System.clearProperty("niagara.hdk8000.whitelist");
      Files.deleteIfExists(map);
      Files.deleteIfExists(whitelist);
    }
  }

  @Test
  void theStartedServiceEnumeratesWithoutItsNatives() throws Exception
  {
    Path map = Path.of("/tmp/u_map"), station = Files.createTempFile("serial", ".txt"), whitelist = Files.createTempFile("hdk", ".properties");
    Files.writeString(whitelist, "0403\\:6001=FTDI/USB Serial\n");
    System.setProperty("niagara.hdk8000.whitelist", whitelist.toString());
    Files.writeString(map, "COM7 /dev/ser7 serial 1 0403 6001 A1B2 1.00 port1  (FTDI) (USB Serial)\n");
    Files.writeString(station, "/ baja:Station stationName=serial\n/Services baja:ServiceContainer\n"
      + "/Services/PlatformServices platform:PlatformServiceContainer\n/Services/PlatformServices/Serial platSerialQnx:SerialPortPlatformServiceQnx\n");
    String model = System.getProperty("niagara.hostModel");
    System.setProperty("niagara.hostModel", "titan");
    try
    {
      javax.baja.sys.BStation s = com.tridium.sys.Boot.boot(station.toFile());
      BSerialPortPlatformServiceQnx svc = (BSerialPortPlatformServiceQnx)javax.baja.naming.BOrd.make("slot:/Services/PlatformServices/Serial").get(s);
      // The station is stopped before the check, and the identifiers found while it ran are
      // expected to stay readable.
      s.stop();
      assertArrayEquals(new String[] { "COM7" }, svc.getPortIdentifiers());
    }
    finally
    {
      if (model == null) System.clearProperty("niagara.hostModel"); else System.setProperty("niagara.hostModel", model);
      System.clearProperty("niagara.hdk8000.whitelist");
      Files.deleteIfExists(map);
    }
  }

  @Test
  void portsSortByNumberAndGprsPortsByName()
  {
    String[] names = { "COMGPRS1", "COM10", "COM2" };
    // Compared as text, COM10 sorts before COM2. The expected order shows that the numbers are
    // compared, and that the GPRS name comes last.
    Arrays.sort(names, new BSerialPortPlatformServiceQnx().SERIAL_PORT_COMPARATOR);
    assertArrayEquals(new String[] { "COM2", "COM10", "COMGPRS1" }, names);
  }
}
