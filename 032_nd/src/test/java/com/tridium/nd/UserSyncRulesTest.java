/*
 * Tests how the receiving side of user sync on the booted station handles incoming user statuses,
 * synced users, the sync strategy and the in/out switches. It also tests a record naming a class
 * that is no simple value. Each test starts with the remote users extension set to
 * useDefaultPrototype, and each test removes the user and prototype names it may have added
 * afterwards.
 */
package com.tridium.nd;

import static com.tridium.nd.NdStation.NET;
import static com.tridium.nd.NdStation.c;
import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nd.user.BNiagaraUserDeviceExt;
import com.tridium.nd.user.BUserSyncChannel;
import com.tridium.nd.user.BUserSyncExt;
import com.tridium.nd.user.BUserSyncStrategy;
import com.tridium.nd.user.UserStatus;
import com.tridium.nd.user.UserSyncException;
import javax.baja.status.BStatus;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of the user sync's receiving side and its configuration, on the booted station. */
class UserSyncRulesTest
{
  BUserService service;
  BNiagaraUserDeviceExt ext;

  @BeforeEach
  void boot() throws Exception
  {
    NdStation.get();
    service = (BUserService)Sys.getService(BUserService.TYPE);
    ext = (BNiagaraUserDeviceExt)c(NET + "/remote/users");
    // Reset before each test, so the prototypeRequired test cannot change the next one.
    ext.setSyncStrategy(BUserSyncStrategy.useDefaultPrototype);
  }

  @AfterEach
  void clean()
  {
    // Removes only the names these tests use, and only when present, since service.remove needs an
    // existing slot.
    for (String n : new String[] { "stale", "kept", "incoming", "operator" })
      if (service.getProperty(n) != null) service.remove(n);
    if (service.getUserPrototypes().getProperty("operator") != null) service.getUserPrototypes().remove("operator");
  }

  static BUser user(boolean network, String proto)
  {
    BUser u = new BUser();
    u.setNetworkUser(network);
    u.setPrototypeName(proto);
    return u;
  }

  @Test
  void outOfSyncRemovesStaleNetworkUsersAndAsksForNewOnes()
  {
    // stale is a network user missing from the incoming list, so it goes; kept is no network user
    // and stays.
    service.add("stale", user(true, ""));
    service.add("kept", user(false, ""));
    BUser in = user(true, "");
    UserStatus[] out = ext.getOutOfSync(new UserStatus[] { statusOf("incoming", in) });
    assertNull(service.getProperty("stale"));
    assertNotNull(service.getProperty("kept"));
    assertEquals(1, out.length);
    assertEquals("incoming", out[0].getUserName());
  }

  @Test
  void prototypeRequiredSkipsUsersOfUnknownPrototypes()
  {
    ext.setSyncStrategy(BUserSyncStrategy.prototypeRequired);
    // The prototype "nope" is unknown, so nothing is asked for; after "operator" exists, the same
    // kind of status is asked for once.
    assertEquals(0, ext.getOutOfSync(new UserStatus[] { statusOf("incoming", user(true, "nope")) }).length);
    service.getUserPrototypes().add("operator", new BUser());
    assertEquals(1, ext.getOutOfSync(new UserStatus[] { statusOf("incoming", user(true, "operator")) }).length);
  }

  @Test
  void syncedUserIsAddedReadonlyWithItsSourceStation()
  {
    ext.syncUser("incoming", user(true, ""));
    BUser u = (BUser)service.get("incoming");
    // The user's slot in the service, the syncExt source ord and the networkUser flag are all set
    // on sync.
    assertTrue(Flags.isReadonly(service, service.getProperty("incoming")));
    assertEquals(c(NET + "/remote").getSlotPathOrd(), ((BUserSyncExt)u.get("syncExt")).getSourceStation());
    assertTrue(Flags.isReadonly(u, BUser.networkUser));
    // A second sync of the same name replaces the user's data, as the new prototype shows.
    ext.syncUser("incoming", user(true, "x"));
    assertEquals("x", ((BUser)service.get("incoming")).getPrototypeName());
  }

  @Test
  void userEventOfTheServiceAsksForASyncThatRunsOnTheStationWorker() throws Exception
  {
    ext.setSyncRequired(false);
    ext.setSyncDelay(javax.baja.sys.BRelTime.makeSeconds(1));
    service.add("kept", user(false, ""));
    // Adding a user fires a service event that sets syncRequired at once; the sync itself runs
    // later on the worker after the one-second delay and clears it.
    assertTrue(ext.getSyncRequired());
    NdStation.waitFor(() -> !ext.getSyncRequired());
    assertEquals("", ext.getFaultCause());
  }

  @Test
  void syncInOffRefusesIncomingUsers()
  {
    ext.setSyncInEnabled(false);
    try
    {
      assertThrows(UserSyncException.class, () -> ext.getOutOfSync(new UserStatus[0]));
      ext.syncUser("incoming", user(true, ""));
      assertNull(service.get("incoming"));
      // With sync in off, getOutOfSync throws, syncUser adds nothing, and the status reads
      // disabled.
      assertTrue(ext.getStatus().isDisabled());
    }
    finally { ext.setSyncInEnabled(true); }
  }

  @Test
  void bothDirectionsAreAFaultAndDisableUnlinksTheService()
  {
    ext.setSyncOutEnabled(true);
    assertTrue(ext.getStatus().isFault());
    assertEquals("syncIn and syncOut cannot be enabled for the same station.", ext.getFaultCause());
    ext.setSyncOutEnabled(false);
    assertFalse(ext.getStatus().isFault());
    // disabled and enabled again: both links go and come back
    ext.setSyncInEnabled(false);
    // Turning sync in off removes serviceProtoLink; turning it on again brings back both
    // serviceLink and serviceProtoLink.
    assertNull(ext.get("serviceProtoLink"));
    ext.setSyncInEnabled(true);
    assertNotNull(ext.get("serviceLink"));
    assertNotNull(ext.get("serviceProtoLink"));
    assertEquals(BStatus.ok, ext.getStatus());
  }

  /** A class that is no simple value; made records that it was made. */
  static class NotAValue { static boolean made; NotAValue() { made = true; } }

  @Test
  void aUserRecordNamingAClassOfNoSimpleValueIsRefusedWithoutMakingOne()
  {
    // Builds one user record with the same separators as BUserSyncChannel's REC and FLD: the name
    // "incoming", then a property "note" of class NotAValue with value "x".
    String record = "incoming\u001dnote\u001e" + NotAValue.class.getName() + "\u001ex";
    // decodeUser loads the class without initializing it, and asSubclass throws before
    // getInstance, so NotAValue is never constructed and no user is added.
    assertThrows(ClassCastException.class, () -> new BUserSyncChannel().serve("remote", "updateUsers", new String[] { record }));
    assertFalse(NotAValue.made);
    assertNull(service.get("incoming"));
  }

  /** The status of a user as the remote station would send it. */
  static UserStatus statusOf(String name, BUser u)
  {
    // Adding the user to a separate service gives it the slot name that UserStatus reads through
    // getName.
    BUserService other = new BUserService();
    other.add(name, u);
    return new UserStatus(u);
  }
}
