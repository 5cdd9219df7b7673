package com.tridium.cloud.client.iothub;

import com.tridium.cloud.client.BConnectorImpl;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base class for an IoT Hub connector implementation.
 *
 */
@NiagaraType
@NiagaraProperty(
  name         = "messageClient",
  type         = "cloudIotHubConnector:MessageClient",
  defaultValue = "new BNullMessageClient()"
)
public abstract class BAbstractIotHubConnectorImpl
  extends BConnectorImpl
{
  
////////////////////////////////////////////////////////////////
// Property "messageClient"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code messageClient} property.
   */
  public static final Property messageClient = newProperty(0, new BNullMessageClient(), null);

  /**
   * @return the value of the {@code messageClient} property.
   */
  public BMessageClient getMessageClient() { return (BMessageClient)get(messageClient); }

  /**
   * @param v Client used to communicate with the IoT hub.
   */
  public void setMessageClient(BMessageClient v) { set(messageClient, v, null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType()
  {
    return TYPE;
  }

  /**
   * @return Type of BAbstractIotHubConnectorImpl
   */
  public static final Type TYPE = Sys.loadType(BAbstractIotHubConnectorImpl.class);

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  /**
   * Connect to the IoT hub using the connection string.
   */
  @Override
  protected void doConnect()
    throws Exception
  {
    String connectionString = getConnectionString();
    // A null string would fail here with a NullPointerException rather than the IOException below.
    if (connectionString.isEmpty())
    {
      // Failing before onConnect means the message client never receives an empty connection
      // string.
      throw new IOException("No connection string available!");
    }
    
    // Connect message client with the connection string
    getMessageClient().onConnect(connectionString);
    
    // We cannot report connectOk ourselves unless no message client has been supplied
    if (!hasMessageClient())
    { 
      // Only the null-client path reports success here, and only after onConnect has returned
      // without throwing.
      getCloudConnector().connectOk();
    }
  }

  @Override
  protected void registerDevice()
    throws Exception
  {
    // By default, no registration step is performed because we initialize using a connection string.
    // A derived connector that cannot initialize using a connection string may implement one here.
  }
  
  /** 
   * Disconnect from the IoT hub
   */
  @Override
  protected void doDisconnect()
    throws Exception
  {
    // This runs even when only the null placeholder client is assigned.
    getMessageClient().onDisconnect();
  }
  
////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
  
  @Override
  public void sendMessage(byte[] payload, Map<String, String> msgProperties, CompletableFuture<String> future)
  {
    // Whether and when the future completes is left entirely to the assigned message client.
    getMessageClient().sendMessage(payload, msgProperties, future);
  }

  /**
   * @return   true if a message client has been assigned.  If false,  subclass is responsible 
   *           for setting the cloud connector status.
   */
  protected boolean hasMessageClient()
  {
    // The default value is a BNullMessageClient, so this type check is what tells a placeholder
    // apart from a real client assigned to the property.
    return !(getMessageClient() instanceof BNullMessageClient);
  }

  /**
   * @return A string that represents the currently assigned IoT hub connection string 
   */
  protected abstract String getConnectionString();
}
