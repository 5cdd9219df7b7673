/*
 * Boots a small station from a temporary text file that describes a cloud connector, its IoT Hub
 * connector implementation and a message client, then exercises them with no reachable hub. The
 * tests cover a failing connect, and a second connector given first an empty and then a filled
 * connection string. They cover message routing by type: a low priority send that fails, and a
 * high priority one kept in a queue with a gzip body. They also cover dropping waiting alarms on
 * an expired token, the tenth authorization failure, and the queue's rules on fullness and
 * dequeue. The station and its components are shared through static fields; after all tests the
 * station is stopped and unset.
 */
package com.tridium.cloud.client.iotdep;

import static org.junit.jupiter.api.Assertions.*;

import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeReason;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus;
import com.tridium.cloud.client.BCloudConnector;
import com.tridium.cloud.client.iothub.BIotHubConnectorImpl;
import com.tridium.cloud.client.iothub.BNullMessageClient;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The IoT Hub connector as the station joins it. No hub is reached: the connection string names a host that is not served. */
class IotHubClientTest
{
  static BStation station;
  static BCloudConnector cc;
  static BIotHubConnectorImpl impl;
  static BIotHubMessageClient client;

  @BeforeAll
  static void boot() throws Exception
  {
    // Each line gives a slot path, a type and optional properties; the host uses the reserved
    // .invalid top-level domain, so it never resolves.
    File f = File.createTempFile("iot", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=iot", "/Services baja:ServiceContainer", "/Drivers baja:Folder",
      "/Drivers/Cloud cloud:CloudConnector",
      "/Drivers/Cloud/impl cloudIotHubConnector:IotHubConnectorImpl \"connectionString=HostName=iothub.invalid;DeviceId=d1;SharedAccessKey=ZDE=\"",
      "/Drivers/Cloud/impl/messageClient cloudIotHubConnector:IotHubMessageClient", ""));
    station = Boot.boot(f);
    cc = (BCloudConnector)((BComponent)station.get("Drivers")).get("Cloud");
    impl = (BIotHubConnectorImpl)cc.get("impl");
    client = (BIotHubMessageClient)impl.getMessageClient();
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    Sys.setStation(null, false);
  }

  static void await(BooleanSupplier c) throws InterruptedException
  {
    // Fails the test when TestUtil.waitFor, called with 50 and 5, returns false.
    assertTrue(TestUtil.waitFor(c, 50, 5));
  }

  static CompletableFuture<String> send(String body, String type)
  {
    Map<String, String> props = new HashMap<>();
    // A null type sends no NiagaraMessageType property.
    if (type != null) props.put("NiagaraMessageType", type);
    CompletableFuture<String> f = new CompletableFuture<>();
    impl.sendMessage(body.getBytes(), props, f);
    return f;
  }

  @Test
  void connectWithoutHubFails() throws Exception
  {
    // connect must throw, leave the connector not connected and set a non-empty fault cause.
    assertThrows(Exception.class, cc::connect);
    assertFalse(cc.getConnected());
    assertFalse(cc.getFaultCause().isEmpty());
  }

  @Test
  void emptyConnectionStringFailsAndNullClientReportsConnected() throws Exception
  {
    BCloudConnector other = new BCloudConnector();
    BIotHubConnectorImpl i2 = new BIotHubConnectorImpl();
    other.add("impl", i2);
    ((BComponent)station.get("Drivers")).add("Other", other);
    assertThrows(Exception.class, other::connect);
    // With no connection string, connect fails with exactly this fault cause.
    assertEquals("No connection string available!", other.getFaultCause());
    i2.setConnectionString("HostName=iothub.invalid;DeviceId=d2;SharedAccessKey=ZDI=");
    other.connect();
    // This connector was given no message client, so after connecting it holds a
    // BNullMessageClient and still reports connected.
    assertTrue(i2.getMessageClient() instanceof BNullMessageClient);
    assertTrue(other.getConnected());
  }

  @Test
  void messagesAreRoutedCompressedAndAlarmsClearedOnExpiredToken() throws Exception
  {
    client.setSentienceMessageRateLimit(0); // no throttling: the retries of the worker end at the pending limit at once
    try { client.onConnect(impl.getConnectionString()); } catch (Exception expected) {} // the client is made; opening it fails
    // A 455-character body: an 11-character head, forty 11-character points and a 4-character
    // tail; the checks below expect it to be sent gzipped.
    String big = "{\"points\":[" + "{\"v\":21.5},".repeat(40) + "{}]}";

    // low priority: the unopened client refuses it, the message fails
    assertThrows(ExecutionException.class, () -> send(big, "point").get(5, TimeUnit.SECONDS));

    // high priority: kept for a retry, compressed
    CompletableFuture<String> alarm = send(big, "alarm");
    // Waits until the alarm appears in the high priority queue.
    await(() -> !client.getHighPriorityQueue().isEmpty());
    Thread.sleep(200);
    BMessageQueue hp = client.getHighPriorityQueue();
    // Pulling makes the message pending; retryMessage then puts it back at the head, so the
    // expired-token step finds it waiting.
    Message m = hp.pullMessage();
    assertEquals("application/json+gzip", m.getProperty(BIotHubMessageClient.MESSAGE_CONTENT_TYPE));
    // The body decompresses back to exactly the JSON that was sent.
    assertEquals(big, new String(new GZIPInputStream(new ByteArrayInputStream(m.getBytes())).readAllBytes()));
    hp.retryMessage(m.getMessageId());

    // an expired token drops the waiting alarms
    new ConnectionManager(client).execute(IotHubConnectionStatus.DISCONNECTED_RETRYING,
      IotHubConnectionStatusChangeReason.EXPIRED_SAS_TOKEN, null, null);
    // remove drops only waiting entries by type, which is why the alarm had to be put back with
    // retryMessage first.
    assertTrue(hp.isEmpty());
    // The dropped alarm's future fails with an IOException, seen through get as an
    // ExecutionException.
    assertThrows(ExecutionException.class, () -> alarm.get(5, TimeUnit.SECONDS));
    client.onDisconnect();
  }

  @Test
  void tenthAuthorizationFailureReportsStatusToConnector()
  {
    // Ten UNAUTHORIZED codes with distinct message ids; after the tenth, the connector's fault
    // cause names the status and the client's error count is back to 0.
    for (int i = 0; i < 10; i++) client.handleIoTHubErrorCodes(IotHubStatusCode.UNAUTHORIZED, "m" + i);
    assertEquals("The IoT Hub refused the device: UNAUTHORIZED", cc.getFaultCause());
    assertEquals(0, client.getErrorCount());
  }

  @Test
  void queueFailsWhenFullAndCompletesDequeuedMessage() throws Exception
  {
    // A fresh queue outside the station, with maxSize 1, so a single message fills it.
    BMessageQueue q = new BMessageQueue();
    q.setMaxSize(1);
    DeviceClientMessage m = new DeviceClientMessage(new byte[] { 1 });
    m.setMessageId("a");
    CompletableFuture<String> f = new CompletableFuture<>();
    q.enqueueMessage(m, f);
    assertTrue(q.isFull());
    // The pull makes the message pending, so the queue stays full, and the next pull returns null
    // because nothing is waiting.
    assertSame(m, q.pullMessage());
    assertNull(q.pullMessage());
    q.dequeueMessage("a", null);
    assertEquals("a", f.get());
    // Dequeuing with a null error completes the future with the id and frees the slot, so the
    // queue is no longer full.
    assertFalse(q.isFull());
  }
}
