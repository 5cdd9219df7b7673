/*
 * Tests the remote video fox channel by connecting a station to itself. The booted station serves
 * fox on a free port and holds a video driver network with two cameras. It also holds fox client
 * connections back to itself, one as an admin and one as a guest. The tests ask the channel about
 * ords in that station: the driver-network copy wrapped around a camera, the sanitized ancestry
 * stack, the event recaller and handle ords, and remote method calls by request and by circuit.
 * They include refusals for a user without rights.
 */
package com.tridium.remoteVideo;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.sys.Boot;
import com.tridium.videoDriver.camera.BVideoCamera;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One booted station and one admin channel are shared by every test; they are set up once and
 * stopped after the last test.
 */
class RemoteVideoChannelTest
{
  static BStation station;
  static BRemoteVideoChannel channel;

  @BeforeAll
  static void boot() throws Exception
  {
    int port;
    // Opening and closing a server socket on port 0 picks a free port; that port goes into the fox
    // service and into both client connections, so they dial back into this station.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    File f = File.createTempFile("remotevideo", ".txt");
    // The admin user has a role with super permissions and the guest has none, which the refusal
    // test depends on. /Loose is a camera outside any driver network, and /Pt is a writable point
    // used for method calls.
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=cams", "/Services baja:ServiceContainer",
      "/Services/FoxService fox:FoxService port=" + port, "/Services/UserService baja:UserService",
      "/Services/UserService/admin baja:User password=admin-pass roles=admin", "/Services/UserService/guest baja:User password=guest-pass",
      "/Services/RoleService baja:RoleService", "/Services/RoleService/admin baja:Role permissions=super",
      "/Services/AuthenticationService baja:AuthenticationService",
      "/Drivers baja:Folder",
      "/Drivers/Video driver:DeviceNetwork",
      "/Drivers/Video/Sys videoDriver:VideoDeviceSystem",
      "/Drivers/Video/Sys/cameras/Lobby videoDriver:VideoCamera",
      "/Drivers/Video/Sys/cameras/Lobby/recall videoDriver:VideoEventRecall",
      "/Drivers/Video/Sys/cameras/Dock videoDriver:VideoCamera",
      "/Loose videoDriver:VideoCamera",
      "/Pt control:StringWritable",
      "/Remote fox:FoxClientConnection address=127.0.0.1 port=" + port,
      "/Remote/credentials baja:UsernameAndPassword username=admin password=admin-pass",
      "/Guest fox:FoxClientConnection address=127.0.0.1 port=" + port,
      "/Guest/credentials baja:UsernameAndPassword username=guest password=guest-pass", ""));
    station = Boot.boot(f);
    BFoxClientConnection c = (BFoxClientConnection)BOrd.make("station:|slot:/Remote").resolve().get();
    // The connection is engaged before the channel is looked up by its name and type.
    c.engageNoRetry("test");
    channel = (BRemoteVideoChannel)c.getChannels().get(BRemoteVideoChannel.CHANNEL_NAME, BRemoteVideoChannel.TYPE);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    Sys.setStation(null, false);
  }

  @Test
  void networkOfRemoteCameraArrivesWithItsOrds() throws Exception
  {
    // The result is a container whose children nest Video, then Sys, then cameras, down to a copy
    // of Lobby; its cameraOrd keeps the ord as asked.
    BRemoteVideoSource src = channel.getNetworkForDriverVideoSource(BOrd.make("slot:/Drivers/Video/Sys/cameras/Lobby"));
    assertEquals("slot:/Drivers/Video/Sys/cameras/Lobby", src.getCameraOrd().toString());
    BComponent lobby = (BComponent)((BComponent)((BComponent)((BComponent)src.get("Video")).get("Sys")).get("cameras")).get("Lobby");
    assertTrue(lobby instanceof BVideoCamera);
    // A camera outside any driver network gives null, and so does a component that is not a camera
    // at all.
    assertNull(channel.getNetworkForDriverVideoSource(BOrd.make("slot:/Loose")));
    assertNull(channel.getNetworkForDriverVideoSource(BOrd.make("slot:/Services")));
    // An ord that resolves to nothing throws, and the message names the station, cams.
    Exception e = assertThrows(Exception.class, () -> channel.getNetworkForDriverVideoSource(BOrd.make("slot:/Nowhere")));
    assertTrue(e.getMessage().contains("is not found in station cams"), e.getMessage());
  }

  @Test
  void sanitizedAncestryHoldsNoDynamicSlots()
  {
    BComponent lobby = (BComponent)BOrd.make("station:|slot:/Drivers/Video/Sys/cameras/Lobby").resolve().get();
    // The stack for Lobby holds 3 entries, none with dynamic properties, while the live parent
    // still holds Dock; so the stack entries are not the station's own components.
    java.util.Stack stack = new BRemoteVideoChannel().getSanitizedAncestryStack(lobby);
    assertEquals(3, stack.size());
    for (Object c : stack)
      assertEquals(0, ((BComponent)c).getDynamicPropertiesArray().length, String.valueOf(c));
    assertNotNull(((BComponent)lobby.getParent()).get("Dock"));
  }

  @Test
  void eventRecallerAndHandleOrdsOfRemoteCamera() throws Exception
  {
    BOrd recall = channel.doGetEventRecaller(BOrd.make("slot:/Drivers/Video/Sys/cameras/Lobby"));
    // Only the end of the recaller ord is checked, so whatever precedes the slot path is left
    // open.
    assertTrue(recall.toString().endsWith("slot:/Drivers/Video/Sys/cameras/Lobby/recall"), recall.toString());
    BComponent dock = (BComponent)BOrd.make("station:|slot:/Drivers/Video/Sys/cameras/Dock").resolve().get();
    // The handle ord from the channel must equal Dock's own handle ord read locally, which can be
    // compared because the remote station is this same one.
    assertEquals(dock.getHandleOrd().toString(),
      channel.doGetCameraHandleOrd(BOrd.make("slot:/Drivers/Video/Sys/cameras/Dock")).toString());
  }

  @Test
  void remoteMethodsByRequestAndByCircuit() throws Exception
  {
    // By request, the camera's getPreferredBackgroundColor answers the string black; the circuit
    // path must give the same value.
    BValue name = channel.remoteMethod("slot:/Drivers/Video/Sys/cameras/Dock", "getPreferredBackgroundColor", null, false);
    assertEquals(BString.make("black"), name);
    assertEquals(BString.make("black"),
      channel.remoteMethodViaCircuit("slot:/Drivers/Video/Sys/cameras/Dock", "getPreferredBackgroundColor", null, false));
    // Through the circuit, streamToDestination throws an exception that carries a message, unlike
    // the plain getter.
    Exception e = assertThrows(Exception.class,
      () -> channel.remoteMethodViaCircuit("slot:/Drivers/Video/Sys/cameras/Dock", "streamToDestination", null, false));
    assertNotNull(e.getMessage());
  }

  @Test
  void remoteMethodOfUserWithoutRightsOnTheComponentIsRefused() throws Exception
  {
    BFoxClientConnection c = (BFoxClientConnection)BOrd.make("station:|slot:/Guest").resolve().get();
    c.engageNoRetry("test");
    // The guest channel is the same channel type on the guest's connection, so both call paths are
    // tried without the admin role.
    BRemoteVideoChannel guest = (BRemoteVideoChannel)c.getChannels().get(BRemoteVideoChannel.CHANNEL_NAME, BRemoteVideoChannel.TYPE);
    assertThrows(Exception.class, () -> guest.remoteMethod("slot:/Pt", "doSet", BString.make("shut"), false));
    assertThrows(Exception.class, () -> guest.remoteMethodViaCircuit("slot:/Pt", "doSet", BString.make("shut"), false));
    BComponent pt = (BComponent)BOrd.make("station:|slot:/Pt").resolve().get();
    // The point's fallback must not read shut, which shows that neither refused call changed it.
    assertNotEquals("shut", ((javax.baja.status.BStatusString)pt.get("fallback")).getValue());
  }

  @Test
  void asyncCircuitCallReachesTheRemoteStation() throws Exception
  {
    // With async set, the circuit call returns null, and the next assertion expects the set to
    // have landed on /Pt by then.
    assertNull(channel.remoteMethodViaCircuit("slot:/Pt", "doSet", BString.make("open"), true));
    BComponent pt = (BComponent)BOrd.make("station:|slot:/Pt").resolve().get();
    assertEquals("open", ((javax.baja.status.BStatusString)pt.get("fallback")).getValue());
  }
}
