/*
 * Exercises the remote-station extensions of the booted test station over fox loopback
 * connections. These cover alarm routing and acks both ways, a burst of alarms, a second station
 * started in a child process, user pull, file import with its overwrite policies, and login and
 * connection failures. Tests that change a connection's credentials or port restore them in
 * finally and ping again, because every test shares the same booted station.
 */
package com.tridium.nd;

import static com.tridium.nd.NdStation.NET;
import static com.tridium.nd.NdStation.c;
import static com.tridium.nd.NdStation.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxService;
import com.tridium.jetty.TestStation;
import com.tridium.nd.alarm.BNiagaraAlarmDeviceExt;
import com.tridium.nd.file.BFileOverwritePolicy;
import com.tridium.nd.file.BNiagaraFileImport;
import com.tridium.nd.user.BNiagaraUserDeviceExt;
import com.tridium.nd.util.BSimpleMap;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the remote-station extensions on the project's station, whose station "remote" is
 * reached over fox on this machine (the fox server answers for the caller "demo" by /demo's extensions).
 */
class RemoteStationJobsTest
{
  /**
   * Boots the shared station only when it is missing or another test replaced it, so the tests
   * reuse one station.
   */
  @BeforeEach
  void boot() throws Exception { NdStation.get(); }

  @Test
  void alarmRoutedInTheStationReachesTheRemoteAlarmServiceAndItsAckComesBack() throws Exception
  {
    BNiagaraAlarmDeviceExt ext = (BNiagaraAlarmDeviceExt)c(NET + "/remote/alarms");
    BAlarmService alarms = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    BAlarmRecord r = new BAlarmRecord();
    // the connection is closed: the worker replays the alarm database (the alarm: queries) first
    shell("invoke /Services/AlarmService routeAlarm uuid=" + r.getUuid() + " source=station:|slot:/Folder/setpoint"
      + " alarmClass=forwarded timestamp=" + BAbsTime.now().encodeToString() + " lastUpdate=" + BAbsTime.now().encodeToString());
    // The record must exist and carry two source entries: the original slot and the one added on
    // arrival. alarm() returns null until the record exists, so the check tests for null first.
    waitFor(() -> alarm(alarms, r) != null && alarm(alarms, r).getSource().size() == 2);
    // The second source entry is the demo station's alarms extension, because the fox server
    // answers for the caller "demo".
    assertEquals("slot:" + NET + "/demo/alarms", alarm(alarms, r).getSource().get(1).toString());
    assertEquals("", ext.getLastSendFailureCause());

    // acked where it arrived: the ack goes back through the sending station's extension
    shell("invoke /Services/AlarmService ackAlarm uuid=" + r.getUuid() + " user=admin");
    // Waits for the ack to travel back through the sending extension; only then is the user field
    // checked.
    waitFor(() -> alarm(alarms, r).getAckState() == BAckState.acked);
    assertEquals("admin", alarm(alarms, r).getUser());
    assertFalse(ext.getLastSendTime().isNull());
  }

  @Test
  void alarmsRoutedInABurstWithoutTimesAllArrive() throws Exception
  {
    BAlarmService alarms = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    // nanoTime makes the source unique, so alarms left from earlier runs are not counted.
    String source = "slot:/Folder/burst" + System.nanoTime();
    for (int i = 0; i < 3; ++i)
      shell("invoke /Services/AlarmService routeAlarm alarmClass=forwarded source=" + source + " sourceState=offnormal");
    // Exactly three must arrive; a count of two would mean alarms routed without uuid or timestamp
    // were merged or lost.
    waitFor(() -> Arrays.stream(alarms.getAlarms())
      .filter(a -> a.getSource().size() == 2 && a.getSource().get(0).toString().equals(source)).count() == 3);
  }

  /**
   * The source station is the project's station file started in a process of its own; its "remote" is this station,
   * to which it forwards the default alarm class (which this station keeps).
   */
  @Test
  void ackOfTheSourceStationReachesTheReceiversCopy() throws Exception
  {
    int port = TestStation.freePort();
    Path file = Files.createTempFile("source", ".txt");
    // Order matters: "FoxService port=18911" is replaced first with the child's own port, and then
    // the remaining "port=18911" becomes this station's fox port, so the child's "remote" is this
    // station. Running the general replace first would also rewrite the FoxService line.
    Files.writeString(file, Files.readString(Path.of("station/station.txt")).replace("FoxService port=18911", "FoxService port=" + port)
      .replace("port=18911", "port=" + ((BFoxService)Sys.getService(BFoxService.TYPE)).getPort())
      .replace("alarmClasses=forwarded", "alarmClasses=defaultAlarmClass")
      .replaceFirst("httpPort=loopback:\\d+", "httpPort=loopback:" + TestStation.freePort()));
    // Runs Boot in a child JVM with this JVM's java binary and classpath on the edited file, and
    // discards its output.
    Process source = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
      System.getProperty("java.class.path"), Boot.class.getName(), file.toString()).redirectErrorStream(true)
      .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    BFoxClientConnection demo = ((BNiagaraStation)c(NET + "/demo")).getClientConnection();
    int own = demo.getPort();
    // Points this station's demo connection at the child, so an ack made here goes to the source
    // station; the original port is restored in finally.
    demo.setInt(BFoxClientConnection.port, port);
    try (Writer in = new OutputStreamWriter(source.getOutputStream(), StandardCharsets.UTF_8))
    {
      BAlarmService alarms = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      BAlarmRecord r = new BAlarmRecord();
      // The command is written to the child's standard input, which the child station reads as
      // shell input.
      in.write("invoke /Services/AlarmService routeAlarm uuid=" + r.getUuid() + " alarmClass=defaultAlarmClass source=slot:/Folder/setpoint\n");
      in.flush();
      assertTrue(TestUtil.waitFor(() -> alarm(alarms, r) != null, 100, 60));
      // acked here: the ack goes to the source station, which acks it and sends the acked alarm on to its recipients
      shell("invoke /Services/AlarmService ackAlarm uuid=" + r.getUuid() + " user=admin");
      assertTrue(TestUtil.waitFor(() -> alarm(alarms, r).getAckState() == BAckState.acked, 100, 30));
    }
    finally
    {
      demo.setInt(BFoxClientConnection.port, own);
      // destroy is followed by waitFor so the child is gone before the next test starts.
      source.destroy();
      source.waitFor();
    }
  }

  /**
   * Matches on uuid and returns null when no such alarm is stored yet.
   */
  private static BAlarmRecord alarm(BAlarmService alarms, BAlarmRecord r)
  {
    return Arrays.stream(alarms.getAlarms()).filter(a -> a.getUuid().equals(r.getUuid())).findFirst().orElse(null);
  }

  private static void shell(String command)
  {
    // Every command sent through this helper must answer "ok".
    assertEquals("ok", TestStation.shell(command));
  }

  @Test
  void usersArePulledFromTheRemoteStation() throws Exception
  {
    BNiagaraUserDeviceExt users = (BNiagaraUserDeviceExt)c(NET + "/remote/users");
    // syncRequired is set first so the test can see doSync clear it.
    users.setSyncRequired(true);
    users.doSync();
    assertEquals("", users.getFaultCause());
    assertFalse(users.getSyncRequired());
    assertFalse(users.getLastSyncSuccess().isNull());
  }

  @Test
  void filesAreImportedFromTheRemoteStation(@TempDir Path dir) throws Exception
  {
    Path from = Files.createDirectories(dir.resolve("remote/px"));
    Files.writeString(from.resolve("a.px"), "<px/>");
    Files.writeString(Files.createDirectories(from.resolve("img")).resolve("b.txt"), "b");
    BNiagaraFileImport imp = (BNiagaraFileImport)c(NET + "/remote/files/import");
    Map<BOrd, BOrd> m = new LinkedHashMap<>();
    // The key is the local target directory and the value is the remote source.
    m.put(BOrd.make("file:" + dir.resolve("local/px")), BOrd.make("file:" + from));
    imp.setFiles(BSimpleMap.make(m));
    imp.doExecute();
    assertEquals("success", imp.getState(), imp.getFaultCause());
    assertEquals("<px/>", Files.readString(dir.resolve("local/px/a.px")));
    assertEquals("b", Files.readString(dir.resolve("local/px/img/b.txt")));

    // checksum: a changed remote file replaces the local one; lastModified: an older one does not
    Files.writeString(from.resolve("a.px"), "<px2/>");
    imp.doExecute();
    assertEquals("<px2/>", Files.readString(dir.resolve("local/px/a.px")));
    imp.setFileOverwritePolicy(BFileOverwritePolicy.lastModified);
    Files.writeString(from.resolve("a.px"), "<px3/>");
    // Backdates the remote file by an hour (3,600,000 ms), so under lastModified it is older than
    // the local copy written at the previous execute and is not copied; the local file stays
    // "<px2/>".
    from.resolve("a.px").toFile().setLastModified(System.currentTimeMillis() - 3_600_000);
    imp.doExecute();
    assertEquals("<px2/>", Files.readString(dir.resolve("local/px/a.px")));
  }

  @Test
  void stationWithoutCredentialsIsRefusedWhileDemoLogsIn() throws Exception
  {
    BNiagaraStation remote = (BNiagaraStation)c(NET + "/remote");
    // The reply is not asserted, unlike the shell helper, so any answer to the set is accepted.
    TestStation.shell("set " + NET + "/remote/clientConnection/credentials username \"\"");
    try
    {
      // The invoke itself answers "ok"; the failed login shows only in the station's status and
      // fault cause.
      shell("invoke " + NET + "/remote ping");
      assertTrue(remote.getStatus().isDown());
      assertTrue(remote.getFaultCause().contains("Login failed"), remote.getFaultCause());
    }
    finally
    {
      TestStation.shell("set " + NET + "/remote/clientConnection/credentials username admin");
      // Pings again after the credentials are restored, so later tests find the station
      // reconnected.
      remote.doPing();
    }
    shell("invoke " + NET + "/demo ping");
    assertEquals("ok", TestStation.shell("get " + NET + "/demo status"));
  }

  @Test
  void unreachableStationGoesDownAndTheImportFails() throws Exception
  {
    BNiagaraStation remote = (BNiagaraStation)c(NET + "/remote");
    BFoxClientConnection conn = remote.getClientConnection();
    int port = conn.getPort();
    // A fresh free port has no listener, so the ping fails with "Cannot connect" and the import
    // has no connection.
    conn.setInt(BFoxClientConnection.port, TestStation.freePort());
    try
    {
      remote.doPing();
      assertTrue(remote.getStatus().isDown());
      assertTrue(remote.getFaultCause().startsWith("Cannot connect"), remote.getFaultCause());
      BNiagaraFileImport imp = (BNiagaraFileImport)c(NET + "/remote/files/import");
      imp.doExecute();
      assertEquals("failed", imp.getState());
    }
    finally
    {
      conn.setInt(BFoxClientConnection.port, port);
      remote.doPing();
    }
    assertFalse(remote.getStatus().isDown());
  }
}
