package com.tridium.cloud.client.iotdep;

import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeReason;
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.MessageProperty;
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus;
import com.tridium.cloud.client.MessageCallback;
import com.tridium.cloud.client.NiagaraMessageType;
import com.tridium.cloud.client.iothub.BAbstractIotHubConnectorImpl;
import com.tridium.cloud.client.iothub.BMessageClient;
import com.tridium.cloud.client.iothub.MessageClientConnectionState;
import com.tridium.cloud.util.IResettableOutputMemoryStream;
import com.tridium.cloud.util.ResettableDeflaterOutputMemoryStream;
import com.tridium.cloud.util.ResettableGZIPOutputMemoryStream;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ExecutorUtil;
import javax.baja.util.Lexicon;

/**
 * This is the Niagara inbound and outbound connector into IoT Hub.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "transport",
    type = "cloudIotHubConnector:IotHubTransport",
    defaultValue = "BIotHubTransport.amqps_ws"
  ),
  @NiagaraProperty(
    name = "messageTimeout",
    type = "baja:RelTime",
    defaultValue = "BRelTime.make(3 * 100 * 1000)",
    facets = @Facet(name = "BFacets.MIN", value = "BRelTime.make(2 * 60 * 1000)")
  ),
  @NiagaraProperty(
    name = "compression",
    type = "BCompressionMode",
    defaultValue = "BCompressionMode.GZip"
  ),
  @NiagaraProperty(name = "highPriorityQueue", type = "BMessageQueue", defaultValue = "new BMessageQueue()"),
  @NiagaraProperty(name = "lowPriorityQueue", type = "BMessageQueue", defaultValue = "new BMessageQueue()"),
  @NiagaraProperty(
          name = "pendingMessageLimit",
          type = "int",
          defaultValue = "50",
          flags = 4,
          facets = @Facet(name = "BFacets.MIN", value = "1")
  ),
  @NiagaraProperty(
    name = "sentienceMessageRateLimit",
    type = "int",
    defaultValue = "5",
    facets = { @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "Integer.MAX_VALUE") }
  )
})
public class BIotHubMessageClient
  extends BMessageClient
{

  /////////////////////////////////////////////////////////////////////////
  // Property
  /////////////////////////////////////////////////////////////////////////

  /**
   * The IoT Hub transport.
   */
  public static final Property transport = newProperty(0, BIotHubTransport.amqps_ws, null);

  /**
   * Timeout for messages.
   */
  public static final Property messageTimeout = newProperty(0,
                                                            BRelTime.make(5 * 60 * 1000),
                                                            BFacets.make("min",
                                                                         BRelTime.make(2 * 60 * 1000))
  );

  public static final Property compression = newProperty(0, BCompressionMode.GZip, null);

  public static final Property highPriorityQueue = newProperty(0, new BMessageQueue(), null);
  public static final Property lowPriorityQueue = newProperty(0, new BMessageQueue(), null);

  /**
   * High-watermark for concurrently active messages.  One half this amount must be reached before sendToTransport()
   * will be called again upon completion of a message transaction.
   */
  public static final Property pendingMessageLimit = newProperty(4, 50, BFacets.make("min", 1));

  public static final Property sentienceMessageRateLimit = newProperty(0,
                                                                       5,
                                                                       BFacets.make(
                                                                         BFacets.make("min", 0),
                                                                         BFacets.make("max", Integer.MAX_VALUE)
                                                                       )
  );

  @Override
  public Type getType()
  {
    return TYPE;
  }

  //region Property Accessors

  /**
   * Slot for the {@code transport} property.
   * @see #setTransport
   * @see #getTransport
   */
  public BIotHubTransport getTransport()
  {
    return (BIotHubTransport)get(transport);
  }

  /**
   * @see #getTransport
   */
  public void setTransport(BIotHubTransport v)
  {
    set(transport, v, null);
  }

  /**
   * Slot for the {@code messageTimeout} property.
   * @see #setMessageTimeout
   * @see #getMessageTimeout
   */
  public BRelTime getMessageTimeout()
  {
    return (BRelTime)get(messageTimeout);
  }

  /**
   * @see #getMessageTimeout
   */
  public void setMessageTimeout(BRelTime v)
  {
    set(messageTimeout, v, null);
  }

  /**
   * Slot for the {@code compression} property.
   * @see #setCompression
   * @see #getCompression
   */
  public BCompressionMode getCompression()
  {
    return (BCompressionMode)get(compression);
  }

  /**
   * @see #getCompression
   */
  public void setCompression(BCompressionMode v)
  {
    set(compression, v, null);
  }

  /**
   * Slot for the {@code highPriorityQueue} property.
   * @see #setHighPriorityQueue
   * @see #getHighPriorityQueue
   */
  public BMessageQueue getHighPriorityQueue()
  {
    return (BMessageQueue)get(highPriorityQueue);
  }

  /**
   * @see #getHighPriorityQueue
   */
  public void setHighPriorityQueue(BMessageQueue v)
  {
    set(highPriorityQueue, v, null);
  }

  /**
   * Slot for the {@code lowPriorityQueue} property.
   * @see #setLowPriorityQueue
   * @see #getLowPriorityQueue
   */
  public BMessageQueue getLowPriorityQueue()
  {
    return (BMessageQueue)get(lowPriorityQueue);
  }

  /**
   * @see #getLowPriorityQueue
   */
  public void setLowPriorityQueue(BMessageQueue v)
  {
    set(lowPriorityQueue, v, null);
  }

  /**
   * Slot for the {@code pendingMessageLimit} property.
   * @see #setPendingMessageLimit
   * @see #getPendingMessageLimit
   */
  public int getPendingMessageLimit()
  {
    return getInt(pendingMessageLimit);
  }

  /**
   * @see #getPendingMessageLimit
   */
  public void setPendingMessageLimit(int v)
  {
    setInt(pendingMessageLimit, v, null);
  }

  /**
   * Slot for the {@code sentienceMessageRateLimit} property.
   * @see #setSentienceMessageRateLimit
   * @see #getSentienceMessageRateLimit
   */
  public int getSentienceMessageRateLimit()
  {
    return getInt(sentienceMessageRateLimit);
  }

  /**
   * @see #getSentienceMessageRateLimit
   */
  public void setSentienceMessageRateLimit(int v)
  {
    setInt(sentienceMessageRateLimit, v, null);
  }

  //endregion Property Accessors

  //region Type

  @SuppressWarnings("unused")
  private volatile DeviceClient client;

  private long messagesSentOkCount;
  private long lastMessageSentOkTime;
  private long messagesSendFailureCount;
  private long lastMessageSendFailureTime;
  private long messagesReceivedCount;
  private long lastMessageReceivedTime;
  private long messageCompressionFailureCount;
  private long lastMessageCompressionFailureTime;
  private long clientCreationCount;
  private long connectionSuccessCount;
  private long connectionDropCount;
  private int errorCount;

  private long sasTokenExpiryTime; // In seconds

  private IResettableOutputMemoryStream compressor;

  /**
   * content type of compressed messages
   */
  private String contentType;

  public static final String MESSAGE_CONTENT_TYPE = "MessageContentType";

  private ConnectionManager connectionManager;

  private int pendingMessages;
  private int messageWindowCount;
  private long messageCount;

  private long messageWindowEnd;

  private boolean activeMessages;

  private boolean activeManager = false;

  /**
   * Executor used to asynchronously send messages to the transport.
   */
  private ExecutorService manager;

  private static final ReentrantLock messageControlLock = new ReentrantLock();

  private static final int compressionCutoff = 150;

  public static final String APPLICATION_JSON = "application/json";
  public static final String COMPRESSION_GZIP = "+gzip";
  public static final String COMPRESSION_DEFLATE = "+deflate";
  private String compressionType;
  private static final int ERROR_COUNT = 10;

  private static final Logger log = Logger.getLogger("cloud.iotmsg");
  private static final Lexicon lex = Lexicon.make(BIotHubMessageClient.class);

  public static final Type TYPE = Sys.loadType(BIotHubMessageClient.class);

  @Override
  public void started()
    throws Exception
  {
    super.started();
    // The SAS token lifetime is in seconds and defaults to 3600. A value that is not numeric makes
    // parseLong throw, and start fails.
    sasTokenExpiryTime = Long.parseLong(System.getProperty("niagara.cloud.sasTokenExpiryTime", "3600"));
    setupCompression();

    manager = ExecutorUtil.newSingleThreadBackgroundExecutor("iotdep.messageDeliveryManager",
                                                             1,
                                                             TimeUnit.MINUTES
    );
  }

  @Override
  public void stopped()
    throws Exception
  {
    super.stopped();
    if (compressor != null)
    {
      compressor.close();
      compressor = null;
    }

    if (manager != null)
    {
      // shutdown stops new work being accepted, while already submitted tasks still run.
      manager.shutdown();
      manager = null;
    }
  }

  @Override
  public void changed(Property property, Context context)
  {
    super.changed(property, context);

    // Changes made while the component is not running only take effect at the next start.
    if (!isRunning()) return;

    if (property.equals(transport))
    {
      getImpl().getCloudConnector().reconnectAsync();
    }

    if (compression.equals(property))
    {
      setupCompression();
    }
  }

  //endregion Type


  /**
   * Get the implementation of this message client,
   * an instance of BAbstractIotHubConnectorImpl
   */
  public BAbstractIotHubConnectorImpl getImpl()
  {
    return (BAbstractIotHubConnectorImpl)getParent();
  }

  // Status callbacks carry the client they were registered with, so identity with the field tells
  // the current client from a replaced one.
  void connectionSuccess(Object callbackContext)
  {
    connectionSuccessCount++;
    //as long as the connection success correlates to the current connection, then we are happy
    if (callbackContext == client)
      getImpl().getCloudConnector().connectOk();
    else
      //this is for debugging purposes, we could get a falsely detected dropped connection, then reconnection before sent
      log.fine("BIotHubMessageClient received CONNECTION_SUCCESS from unknown source: " + callbackContext);
  }

  void connectionDroppedRetrying(Object callbackContext, IotHubConnectionStatusChangeReason statusChangeReason)
  {
    connectionDropCount++;

    // An expired token clears queued alarms and forces a reconnect, whichever client reported it.
    if (statusChangeReason == IotHubConnectionStatusChangeReason.EXPIRED_SAS_TOKEN)
    {
      clearAlarmsFromQueue();
      log.warning("Received SAS Token Expiration message from IoT Hub Device Client: " + callbackContext);
      getImpl().getCloudConnector().reconnectAsync();
    }
    else
    {
      if (callbackContext == client)
      {
        log.fine(() -> "BIotHubMessageClient received DISCONNECTED_RETRYING from client: " + client);
      }
      else
      {
        log.fine(() -> "BIotHubMessageClient received DISCONNECTED_RETRYING from unknown source: " + callbackContext);
      }
    }

  }

  private void clearAlarmsFromQueue()
  {
    getHighPriorityQueue().remove(NiagaraMessageType.alarm);
  }

  void connectionDropped(Object callbackContext, IotHubConnectionStatusChangeReason statusChangeReason)
  {
    connectionDropCount++;

    // Only a drop from the current client clears alarms and may reconnect.
    if (callbackContext == client)
    {
      clearAlarmsFromQueue();
      log.fine("BIotHubMessageClient received CONNECTION_DROPPED from: " + callbackContext + " Status change reason: " +
               statusChangeReason);
      // CLIENT_CLOSE results from closing the client here, so it does not trigger a reconnect.
      if (statusChangeReason != IotHubConnectionStatusChangeReason.CLIENT_CLOSE)
      {
        getImpl().getCloudConnector().reconnectAsync();
      }
    }
    else
    {
      //this is for debugging purposes, we could get a falsely detected dropped connection, then reconnection before sent
      log.fine("BIotHubMessageClient received CONNECTION_DROPPED from unknown source: " + callbackContext);
    }
  }

  /**
   * Callback when we are online with cloud so create a device client instance.
   */
  public void onConnect(String connString)
    throws Exception
  {
    try
    {
      // Any earlier client is closed before a new one is built, so one client at a time stays
      // open.
      if (client != null) client.closeNow();

      AccessController.doPrivileged((PrivilegedExceptionAction<Object>)() -> {

        // create the DeviceClient instance
        client = new DeviceClient(connString, getTransport().getProtocol());
        clientCreationCount++;

        // create our ConnectionManager to listen for success/fail
        connectionManager = new ConnectionManager(BIotHubMessageClient.this);

        // apply the message timeout
        client.setOperationTimeout(getMessageTimeout().getMillis());

        //create a message callback for all received Messages
        client.setMessageCallback((msg, context) -> {
          MessageProperty[] properties = msg.getProperties();

          Map<String, String> propMap = new HashMap<>(properties.length);

          for (MessageProperty p : properties)
          {
            // Received property names are lower-cased. "CorrelationId" is added after the loop in
            // its own case, so the id from the message itself is what callbacks see under that
            // key.
            propMap.put(p.getName().toLowerCase(), p.getValue());
          }

          propMap.put("CorrelationId", msg.getCorrelationId());
          messagesReceivedCount++;
          lastMessageReceivedTime = System.currentTimeMillis();
          getImpl().getCloudConnector().pingOk();

          log.info(() -> String.format("Received message[%s]: message id=%s correlation id=%s",
                                       client,
                                       msg.getMessageId(),
                                       msg.getCorrelationId()
          ));
          // Each callback is isolated so that one failure neither stops the rest nor changes the
          // result.
          for (MessageCallback cb : getImpl().getMessageCallbacks())
          {
            try
            {
              cb.onMessage(msg.getMessageId(), msg.getBytes(), propMap);
            }
            catch (Exception err)
            {
              log.log(Level.WARNING, "Processing Received Cloud Connector Message " + msg.getMessageId(), err);
            }
          }

          // The message is always completed, even when callbacks throw.
          return IotHubMessageResult.COMPLETE;
        }, "receivedMessage");

        // set the token expiry time for the connection string
        client.setOption("SetSASTokenExpiryTime", sasTokenExpiryTime);

        // open the client connection
        client.open();

        // register the connection manager as a status change callback
        client.registerConnectionStatusChangeCallback(connectionManager, client);

        // we are "connected.ok" for IoT Hub, simply means we connected.
        getImpl().getCloudConnector().connectOk();

        // busy the messages if there are any
        messageControlLock.lock();
        // A new connection starts with no pending sends and a fresh weighting cycle. A worker
        // starts only if messages survived the previous connection.
        activeMessages = !getHighPriorityQueue().isEmpty() || !getLowPriorityQueue().isEmpty();
        pendingMessages = 0;
        messageCount = 0;
        messageControlLock.unlock();

        if (activeMessages)
        {
          manager.execute(this::sendToTransport);
        }

        return null;
      });

    }
    catch (PrivilegedActionException err)
    {
      throw err.getException();
    }
  }

  /**
   * Callback closing the cloud device client.
   */
  public void onDisconnect()
    throws Exception
  {
    try
    {
      DeviceClient dc = client;
      if (dc != null)
      {
        try
        {
          AccessController.doPrivileged((PrivilegedExceptionAction<Object>)() -> {

            dc.closeNow();
            return null;
          });
        }
        catch (PrivilegedActionException err)
        {
          throw err.getException();
        }
      }
    }
    finally
    {
      // The field is cleared even if closing throws, so sendMessage fails fast and the worker
      // stops.
      client = null;
    }
  }

  /**
   * Send the given message to the IoT Hub device.
   */
  public void sendMessage(byte[] message, Map<String, String> msgProperties, CompletableFuture<String> completableFuture)
  {
    // The client is read once so that the whole send uses one client, even if a reconnect swaps
    // the field meanwhile.
    DeviceClient dc = client;
    String msgId = UUID.randomUUID().toString();

    log.finer(() -> String.format("MsgClient[%s].sendMessage() called for msgId %s and uncompressed message size %d",
                                  dc,
                                  msgId,
                                  message.length
    ));

    log.finest(() -> String.format("MsgClient[%s].sendMessage() called for msgId %s with %s -> %s",
                                   dc,
                                   msgId,
                                   msgProperties,
                                   new String(message)
    ));

    // These counters and the ping cover every outcome, including "not connected" and "queue full",
    // because each of those also completes the future.
    completableFuture.whenComplete((resp, err) -> {
      if (err != null)
      {
        messagesSendFailureCount++;
        lastMessageSendFailureTime = System.currentTimeMillis();
        log.fine(() -> String.format("MsgClient[%s].sendMessage() failed for msgId %s", dc, msgId));
      }
      else
      {
        messagesSentOkCount++;
        lastMessageSentOkTime = System.currentTimeMillis();
        getImpl().getCloudConnector().pingOk();
        log.finer(() -> String.format("MsgClient[%s].sendMessage() succeeded for msgId %s", dc, msgId));
      }
    });

    if (dc == null)
    {
      completableFuture.completeExceptionally(new IOException("Not connected to IoT Hub"));
    }
    else
    {
      if (msgProperties.containsKey("CorrelationId"))
      {
        log.info(String.format("Sending message with id %s in response to %s",
                               msgId,
                               msgProperties.get("CorrelationId")
        ));
      }
      BIMessageQueue queue = getLowPriorityQueue();
      if (msgProperties.containsKey("NiagaraMessageType"))
      {
        // valueOf throws IllegalArgumentException for a type name that is not a
        // NiagaraMessageType. Command responses, alarms and high priority points go to the high
        // priority queue, and all else goes to the low one.
        NiagaraMessageType msgType = NiagaraMessageType.valueOf(msgProperties.get("NiagaraMessageType"));
        if (msgType == NiagaraMessageType.cmdResp ||
            msgType == NiagaraMessageType.alarm ||
            msgType == NiagaraMessageType.hiPriPoint)
        {
          queue = getHighPriorityQueue();
          log.finer(() -> String.format("Sending message to high priority queue. %s", msgId));
        }
      }

      // check if we have exceeded the limits of the selected queue before we start handling this message
      if (queue.isFull())
      {
        // The capacity check comes before compression, so a rejected message is never compressed.
        completableFuture.completeExceptionally(new IOException("Queue full, try again later."));
        return;
      }

      // compression capable
      boolean compressed = false;

      // Messages shorter than compressionCutoff bytes, or any message when compression is None,
      // are sent as given.
      DeviceClientMessage tmpMessage;

      // check if we should compress the message
      IResettableOutputMemoryStream comp = compressor;
      if (comp != null && message.length >= compressionCutoff)
      {
        try
        {
          byte[] payload;

          // get an exclusive lock on the compressor and compress
          synchronized (comp)
          {
            // The compressor is one shared stream, so write, finish, read and reset must run as
            // one step under its lock. The reset leaves it empty for the next message. A compressor
            // that a change of mode has closed meanwhile is not used, and the message goes as given.
            if (comp == compressor)
            {
              comp.write(message);
              comp.finish();
              payload = comp.toCompressedByteArray();
              comp.reset();
            }
            else
            {
              payload = message;
            }
          }

          // if we actually compressed the message, build the message payload
          if (payload.length < message.length)
          {
            // The compressed payload is used only when it is strictly smaller than the original,
            // and the content type then gets the compression suffix.
            compressed = true;
            tmpMessage = new DeviceClientMessage(payload);
            log.finer(() -> String.format(
              "MsgClient[%s].sendMessage() compressing message with msgId %s, compressed message size %d",
              dc,
              msgId,
              payload.length
            ));
          }
          // otherwise just send the original payload
          else
          {
            tmpMessage = new DeviceClientMessage(message);
          }
        }
        catch (IOException ex)
        {
          log.log(Level.WARNING, String.format(lex.getText("compress.error"), msgId), ex);
          messageCompressionFailureCount++;
          lastMessageCompressionFailureTime = System.currentTimeMillis();
          // If compression fails, the original bytes are sent and the failure is counted.
          tmpMessage = new DeviceClientMessage(message);
        }
      }
      else
      {
        tmpMessage = new DeviceClientMessage(message);
      }

      // at this point, we have a message to send with compression and we want to add all of the
      // message properties from the map and also the actual message payload
      DeviceClientMessage dcMessage = tmpMessage;

      // The message type is carried by setNiagaraMessageType, so it is kept out of the plain
      // property copy below.
      if (msgProperties.containsKey("NiagaraMessageType"))
      {
        dcMessage.setNiagaraMessageType(NiagaraMessageType.valueOf(msgProperties.get("NiagaraMessageType")));
      }

      msgProperties.entrySet()
                   .stream()
                   .filter(p -> !p.getKey().equals("NiagaraMessageType"))
                   .forEach(p -> dcMessage.setProperty(p.getKey(), p.getValue()));

      dcMessage.setMessageId(msgId);
      if (msgProperties.containsKey("CorrelationId"))
      {
        dcMessage.setCorrelationId(msgProperties.get("CorrelationId"));
      }

      // set the content type
      String msgContentType = dcMessage.getProperty(MESSAGE_CONTENT_TYPE);
      // A caller-supplied content type is kept and otherwise defaults to JSON. For example, a
      // compressed message with GZip becomes "application/json+gzip".
      if (msgContentType == null)
      {
        msgContentType = APPLICATION_JSON;
      }

      if (compressed)
        dcMessage.setProperty(MESSAGE_CONTENT_TYPE, msgContentType + compressionType);
      else
        dcMessage.setProperty(MESSAGE_CONTENT_TYPE, msgContentType);

      // The message is queued with its future, and the queue completes the future when the send
      // succeeds or fails.
      queue.enqueueMessage(dcMessage, completableFuture);

      // busy the device client message sender
      messageControlLock.lock();
      // activeMessages ensures that only one worker is scheduled per change from idle to busy. The
      // lock is released before execute so the worker can take it at once.
      if (!activeMessages)
      {
        activeMessages = true;
        messageControlLock.unlock();

        // start a thread to send the message
        manager.execute(this::sendToTransport);
      }
      else
      {
        messageControlLock.unlock();
      }
    }

    log.finer(() -> String.format("MsgClient[%s].sendMessage() exiting for msgId %s", dc, msgId));
  }

  /**
   * Queries the DeviceClient for connection state.
   *
   * @return the connection state of the current client
   */
  public MessageClientConnectionState getConnectionState()
    throws IllegalStateException
  {
    if (client == null)
    {
      return MessageClientConnectionState.DISCONNECTED;
    }
    IotHubConnectionStatus status = connectionManager.getStatus();
    switch (status)
    {
      case CONNECTED:
        return MessageClientConnectionState.CONNECTED;
      case DISCONNECTED_RETRYING:
        return MessageClientConnectionState.DISCONNECTED_RETRYING;
      case DISCONNECTED:
        return MessageClientConnectionState.DISCONNECTED;
      // Any status outside the three known ones is logged and raised as IllegalStateException.
      default:
        log.warning("Unrecognized connection state returned by IotHub Device Client: " + status);
        throw new IllegalStateException("DeviceClient returned unknown connection state " + status);
    }
  }

  /**
   * Worker thread that operates while we have at least one message queued.
   * A message is removed from the queue to be processed on each iteration.
   */
  private void sendToTransport()
  {
    if (client == null)
    {
      log.info("sendToTransport called while not connected.");
      return;
    }
    messageControlLock.lock();
    activeManager = true;
    messageControlLock.unlock();

    final DeviceClient dc = client;
    final BIMessageQueue hpQueue = getHighPriorityQueue();
    final BIMessageQueue lpQueue = getLowPriorityQueue();
    int highPriorityWeight = hpQueue.getWeight();
    // The sum is taken as a long so two large int weights cannot overflow.
    long totalWeight = (long)lpQueue.getWeight() + highPriorityWeight;

    // This is the pending-message high-watermark. The loop stops once this many sends are awaiting
    // their callback, and it also ends when both queues are empty or the client changes.
    while (pendingMessages < getPendingMessageLimit())
    {
      // onConnect and onDisconnect replace the client. A worker holding a stale client stops, and
      // the next connect starts a fresh one if messages are queued.
      if (dc != client)
      {
        log.info("sendToTransport lost connection.");
        // we lost our connection
        messageControlLock.lock();
        activeManager = false;
        messageControlLock.unlock();
        return;
      }
      // Set messageWindowEnd if it is the first time we called this method or if we have passed messageWindowEnd.
      long now = BAbsTime.now().getMillis();
      // A rate window is one second long. The first call, or any call after the window has passed,
      // opens a new window and clears its count.
      if (messageWindowEnd < now)
      {
        messageWindowEnd = now + 1000L;
        messageWindowCount = 0;
      }

      // If we have surpassed the limit per interval, sleep until the current window ends.
      // Don't throttle if messageRateLimit is 0
      if (messageWindowCount >= getSentienceMessageRateLimit() && getSentienceMessageRateLimit() > 0)
      {
        try
        {

          // With the default limit of 5, the sixth message in a window sleeps until the window
          // ends. The window then moves forward one second with a zero count. A limit of 0 turns
          // throttling off.
          final long sleepTime = messageWindowEnd - now;
          log.finest(() -> "throttling window full, sleeping for " + sleepTime + " ms");
          Thread.sleep(sleepTime);
          messageWindowEnd += 1000L;
          messageWindowCount = 0;
        }
        catch (InterruptedException e)
        {
          // An interrupt during the throttle sleep ends the worker and leaves queued messages for
          // the next start.
          messageControlLock.lock();
          activeManager = false;
          messageControlLock.unlock();

          return;
        }
      }

      // pick a queue by weight, falling back to the other queue when the chosen one is empty
      Message message;
      BIMessageQueue msgQueue;
      // Weighted round robin on the running send count. With high weight 3 and low weight 1 the
      // total is 4, so counts 0, 1 and 2 pull from the high priority queue and count 3 pulls from
      // the low one. Whichever queue is picked, an empty one falls through to the other.
      if ((messageCount) % totalWeight < highPriorityWeight)
      {
        message = hpQueue.pullMessage();
        msgQueue = hpQueue;
        if (message == null)
        {
          message = lpQueue.pullMessage();
          msgQueue = lpQueue;
        }
      }
      else
      {
        message = lpQueue.pullMessage();
        msgQueue = lpQueue;
        if (message == null)
        {
          message = hpQueue.pullMessage();
          msgQueue = hpQueue;
        }
      }
      // no messages to send
      if (message == null)
      {
        // Clearing activeMessages under the lock lets the next sendMessage schedule a new worker.
        messageControlLock.lock();
        activeMessages = false;
        activeManager = false;
        messageControlLock.unlock();

        return;
      }

      // Increase message count and send
      messageCount += 1;
      // These counts move together: messageCount drives queue choice, pendingMessages the
      // watermark, and messageWindowCount the rate limit.
      messageControlLock.lock();
      pendingMessages++;
      messageControlLock.unlock();
      messageWindowCount++;

      final Message msg = message;

      final BIMessageQueue queue = msgQueue;

      log.finest(() -> "throttling message count at " + messageWindowCount);

      try
      {

        // The expiry keeps a message that waits past the message timeout from being delivered
        // late.
        AccessController.doPrivileged((PrivilegedExceptionAction<Object>)() -> {
          final Message finalMessage = msg;
          final BIMessageQueue finalQueue = queue;

          log.finer(() -> String.format("MsgClient[%s]: Sending message id %s", dc, finalMessage.getMessageId()));

          // set the expiry time so that we don't potentially send stale messages
          finalMessage.setExpiryTime(getMessageTimeout().getMillis());

          try
          {
            // send the event with an event callback and no context (the callback will check the id)
            dc.sendEventAsync(msg, (responseStatus, callbackContext) -> {
              // This runs on the client's callback thread once the hub answers, freeing one slot
              // of the pending limit.
              messageControlLock.lock();
              try
              {
                pendingMessages--;
                if (!activeManager && activeMessages)
                {
                  // The worker is only restarted when none is running and work remains, and only
                  // after pending sends fall to half the limit. With the default of 50 that happens
                  // at 25 or fewer.
                  if (pendingMessages <= (getPendingMessageLimit() / 2))
                  {
                    manager.execute(this::sendToTransport);
                  }
                }
              }
              finally
              {
                messageControlLock.unlock();
              }
              if (responseStatus != IotHubStatusCode.OK && responseStatus != IotHubStatusCode.OK_EMPTY)
              {
                // something went wrong with the message
                handleIoTHubErrorCodes(responseStatus, finalMessage.getMessageId());
                // A failed high priority message is put back for another attempt, except when the
                // hub reports it too large. That case, and any failed low priority message, is
                // completed with an IotHubMessageException.
                if (finalQueue == hpQueue && responseStatus != IotHubStatusCode.REQUEST_ENTITY_TOO_LARGE)
                {
                  finalQueue.retryMessage(finalMessage.getMessageId());
                }
                else
                {
                  finalQueue.dequeueMessage(finalMessage.getMessageId(), new IotHubMessageException(responseStatus));
                }
              }
              else
              {
                finalQueue.dequeueMessage(finalMessage.getMessageId(), null);
              }
            }, null);
          }
          catch (Exception ex)
          {
            log.warning(() -> String.format("Error passing message %s to IoT Client, %s",
                                            finalMessage.getMessageId(),
                                            ex
            ));
            // high priority messages are retried, all others are failed
            if (finalQueue == hpQueue)
            {
              // A synchronous failure follows the same split: high priority is retried and
              // everything else fails with the thrown exception.
              finalQueue.retryMessage(finalMessage.getMessageId());
            }
            else
            {
              finalQueue.dequeueMessage(finalMessage.getMessageId(), ex);
            }
          }

          return null;
        });

      }
      catch (PrivilegedActionException err)
      {
        // Failure to run the privileged block fails the message with its cause, whatever its
        // queue.
        queue.dequeueMessage(message.getMessageId(), err.getException());
      }
    }

    messageControlLock.lock();
    try
    {
      activeManager = false;
      // Sends may all have completed while this worker was still marked active.
      if (activeMessages && pendingMessages <= (getPendingMessageLimit() / 2))
      {
        manager.execute(this::sendToTransport);
      }
    }
    finally
    {
      messageControlLock.unlock();
    }
  }

  //region debugging
  @Override
  public void spy(SpyWriter out)
    throws Exception
  {
    out.startProps("Messaging");
    out.prop("client", client);
    out.prop("Client Creation Count", clientCreationCount);
    out.prop("Connection Success Count", connectionSuccessCount);
    out.prop("Connection Drop Count", connectionDropCount);
    out.prop("Messages Sent OK Count", messagesSentOkCount);
    out.prop("Last Message Sent OK Time", toDateTimeString(lastMessageSentOkTime));
    out.prop("Messages Send Failure Count", messagesSendFailureCount);
    out.prop("Last Message Send Failure Time", toDateTimeString(lastMessageSendFailureTime));
    out.prop("Messages Received Count", messagesReceivedCount);
    out.prop("Last Message Received Time", toDateTimeString(lastMessageReceivedTime));
    out.prop("Messages Compression Failure Count", messageCompressionFailureCount);
    out.prop("Last Message Compression Failure Time", toDateTimeString(lastMessageCompressionFailureTime));
    out.startProps("Options");
    out.prop("SAS Token Expiry Time", sasTokenExpiryTime);
    out.endProps();
    super.spy(out);
  }

  private static String toDateTimeString(long value)
  {
    // A zero time means the event never happened.
    return value > 0 ? BAbsTime.make(value).toString() : "n/a";
  }

  //endregion

  private void setupCompression()
  {
    try
    {
      // shutdown previous instance if present
      if (compressor != null)
      {
        // The old stream is closed first, so a change of mode never leaves two compressors open.
        // With None, the compressor stays null and messages go uncompressed.
        synchronized (compressor)
        {
          compressor.close();
          compressor = null;
        }
      }

      // if we are supposed to compress
      if (getCompression() == BCompressionMode.None) return;

      if (getCompression() == BCompressionMode.GZip)
      {
        compressor = new ResettableGZIPOutputMemoryStream();
        contentType = APPLICATION_JSON + COMPRESSION_GZIP;
        compressionType = COMPRESSION_GZIP;
      }
      else
      {
        compressor = new ResettableDeflaterOutputMemoryStream();
        contentType = APPLICATION_JSON + COMPRESSION_DEFLATE;
        compressionType = COMPRESSION_DEFLATE;
      }
    }
    catch (IOException ex)
    {
      log.log(Level.WARNING, lex.getText("compress.error"), ex);
      // If the compressor cannot be built, compression is disabled rather than stopping startup.
      compressor = null;
    }
  }

  public int getErrorCount()
  {
    return errorCount;
  }

  public void handleIoTHubErrorCodes(IotHubStatusCode responseStatus, String msgId)
  {
    switch (responseStatus)
    {
      case HUB_OR_DEVICE_ID_NOT_FOUND:
      case UNAUTHORIZED:
        this.errorCount++;
        // Every tenth HUB_OR_DEVICE_ID_NOT_FOUND or UNAUTHORIZED reply reports a connect failure
        // and starts the count again.
        if (getErrorCount() == ERROR_COUNT)
        {
          try
          {
            getImpl().getCloudConnector().connectFail(String.format(lex.get("iothub.failure"), responseStatus.toString()));
            this.errorCount = 0;
          }
          catch (Exception e)
          {
            log.severe(String.format("Something went wrong while trying to send the message %s: %s",
                                     msgId,
                                     responseStatus
            ));
          }
        }
        break;
      case REQUEST_ENTITY_TOO_LARGE:
        log.warning("Request entity is too large, please decrease the batch size for outgoing messages and try sending" +
                    " the messages again " + msgId);
        break;
      case TOO_MANY_DEVICES:
        log.severe(String.format("Too many devices connected to the IoT Hub, please contact support %s: %s",
                                 msgId,
                                 responseStatus
        ));
        break;
      default:
        log.severe(String.format("Something went wrong while trying to send the message %s: %s", msgId, responseStatus));
        break;
    }
  }

  /**
   * Exception specific to failed IoT Hub Requests.
   */
  public static final class IotHubMessageException
    extends IOException
  {
    private static final long serialVersionUID = 4344449008092008254L;

    /**
     * Only this class creates the exception. Callers read the hub status through getStatusCode.
     */
    private IotHubMessageException(IotHubStatusCode code)
    {
      super("IoT Hub Message Exception: " + code);
      this.code = code;
    }

    public IotHubStatusCode getStatusCode()
    {
      return code;
    }

    private final IotHubStatusCode code;
  }
}
