/*
 * Boots one station with a BACnet network for the whole class, under a temporary niagara.home that
 * holds an EDE file, its units and states tables and the Ede/configs.csv list, and keeps the EDE
 * tool service fetched after boot. The tests share that service. They read the Plant configuration
 * and its records, check that a short row fails the cursor, check that device discovery fails on
 * the licence, and check that configurations are written back when the service is stopped.
 */
package com.obrelix.bacnetEde;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obrelix.bacnetEde.wb.BEdeConfigFE;
import com.obrelix.bacnetEde.wb.BWbEdeService;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

/** EDE support as a station with a BACnet network joins it: the EDE tool service, its files, and the licence gate. */
class EdeStationTest
{
  static Path home;
  static BStation station;
  static BWbEdeService service;

  @BeforeAll
  static void boot() throws Exception
  {
    home = Files.createTempDirectory("ede");
    System.setProperty("niagara.home", home.toString());
    // Ede holds the configuration list, while ede holds the data files that the file:!ede/ ords
    // name.
    Files.createDirectories(home.resolve("Ede"));
    Files.createDirectories(home.resolve("ede"));
    // Rows are semicolon-delimited and follow a project line and a comment line; the fan
    // description is quoted, so its semicolon stays inside the cell.
    Files.writeString(home.resolve("ede/plant.csv"), "PROJECT_NAME;Plant\n# keyname;device;name;type;instance;...\n"
      + "AHU2;1001;AHU2-Device;8;1001;Air handler 2;;;;;;;;;;\n"
      + "AHU2_SAT;1001;SupplyTemp;0;1;Supply air;;0;50;N;Y;40;5;;62;\n"
      + "AHU2_FAN;1001;FanCmd;4;1;\"Fan; main\";0;;;Y;N;;;1;;\n");
    // This is unit reference 62, used by the SupplyTemp row.
    Files.writeString(home.resolve("ede/units.csv"), "62;degrees-Celsius\n");
    Files.writeString(home.resolve("ede/states.csv"), "# reference;texts\n1;Off;On\n");
    Files.writeString(home.resolve("Ede/configs.csv"), "Plant>file:!ede/plant.csv>file:!ede/states.csv>file:!ede/units.csv>;>1001\n");
    Path file = home.resolve("station.txt");
    Files.writeString(file, "/ baja:Station stationName=ede\n/Services baja:ServiceContainer\n/Drivers baja:Folder\n"
      + "/Drivers/Bacnet bacnet:BacnetNetwork\n");
    station = Boot.boot(file.toFile());
    service = BWbEdeService.getService();
  }

  @AfterAll
  static void stop() { station.stop(); }

  @Test
  void configsAreReadAtStartAndTheEdeFileParses() throws Exception
  {
    BEdeConfig config = (BEdeConfig)service.get("Plant");
    assertEquals(1001, config.getDeviceObjInstance());
    EdeCursor c = service.getReader(config).getEdeCursor();
    List<BEdeRecord> records = new ArrayList<>();
    while (c.next()) records.add((BEdeRecord)c.get().newCopy());
    assertEquals(List.of("AHU2-Device", "SupplyTemp", "FanCmd"), records.stream().map(BEdeRecord::getObjectName).toList());
    assertSame(BBacnetObjectType.device, records.get(0).getObjectType());
    BEdeRecord sat = records.get(1);
    // The value 50 comes from the ninth cell of the SupplyTemp row.
    assertEquals(50.0, sat.getMaxPresentValue());
    // Reference 62 resolves through units.csv to degrees-Celsius, which is read back under the tag
    // celsius.
    assertEquals("celsius", sat.getUnits().get("units").toString());
    BEdeRecord fan = records.get(2);
    assertEquals("Fan; main", fan.getDescription());
    assertTrue(fan.getSettable());
    // State reference 1 gives Off and On, so tag 1 is On.
    assertEquals("On", fan.getStateTextRange().getTag(1));
  }

  @Test
  void aRowWithTooFewCellsFailsTheReadInsteadOfEndingIt() throws Exception
  {
    Files.writeString(home.resolve("ede/short.csv"), "AHU3;1002;AHU3-Device;8;1002;;;;;;;;;;;\n"
      + "AHU3_SAT;1002;SupplyTemp;0;1\n"
      + "AHU3_RAT;1002;ReturnTemp;0;2;;;;;;;;;;;\n");
    BEdeConfig config = new BEdeConfig();
    config.setEdePath(BOrd.make("file:!ede/short.csv"));
    config.setUnitsPath(BOrd.make("file:!ede/units.csv"));
    config.setDelimiter(";");
    EdeCursor c = service.getReader(config).getEdeCursor();
    assertTrue(c.next());
    // The short row makes next throw rather than return false, so the read does not simply end
    // there.
    assertThrows(RuntimeException.class, c::next);
  }

  @Test
  void discoveryStaysBehindTheLicence() throws Exception
  {
    BBacnetNetwork net = (BBacnetNetwork)BOrd.make("slot:/Drivers/Bacnet").get(station);
    BJob job = (BJob)service.submitDeviceDiscovery((BEdeConfig)service.get("Plant"), net, null).get();
    // Waits for the job to leave the running state before its state is checked.
    TestUtil.waitFor(() -> job.getJobState() != BJobState.running, 20, 2);
    assertSame(BJobState.failed, job.getJobState());
    // The failure cause names the bacnetEde module, and no device children are left on the job.
    assertTrue(job.getFailureCause().contains("bacnetEde"), job.getFailureCause());
    assertEquals(0, job.getChildren(com.obrelix.bacnetEde.jobs.BEdeDiscoveryDevice.class).length);
  }

  @Test
  void configsAreWrittenBackWhenTheServiceStops() throws Exception
  {
    BEdeConfig second = new BEdeConfig();
    second.setConfigName("Plant Room");
    second.setEdePath(BOrd.make("file:!ede/plant.csv"));
    // The slot name is escaped because of the space, while configName keeps the plain text.
    service.add(SlotPath.escape("Plant Room"), second);
    // Calling serviceStopped on the shared service writes the list, and the existing Plant row
    // stays first.
    service.serviceStopped();
    String saved = Files.readString(home.resolve("Ede/configs.csv"));
    assertTrue(saved.startsWith("Plant>file:!ede/plant.csv>file:!ede/states.csv>file:!ede/units.csv>;>1001\n"), saved);
    assertTrue(saved.contains("Plant Room>file:!ede/plant.csv>"), saved);

    // A new config under a name already taken gets the next free suffix, also for names that slot escaping changes.
    BEdeConfigFE fe = new BEdeConfigFE();
    BEdeConfig dup = new BEdeConfig();
    dup.setConfigName("Plant Room");
    fe.loadValue(dup);
    fe.doCheckName();
    assertEquals("Plant Room(1)", ((BEdeConfig)fe.saveValue()).getConfigName());
  }
}
