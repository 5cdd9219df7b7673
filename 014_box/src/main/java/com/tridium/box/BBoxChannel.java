package com.tridium.box;

import com.tridium.box.json.BoxWriter;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A channel of the box service: it answers the services asked of it by name.
 */
public abstract class BBoxChannel
  extends BComponent
{
  public abstract String getChannelName();

  /**
   * Answers one service call into the writer.
   * @return false when the channel has no such service.
   */
  public abstract boolean service(String serviceName, Object data, BoxWriter writer, BoxOp op)
    throws Exception;

  public BBoxService getBoxService() { return (BBoxService)Sys.getService(BBoxService.TYPE); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoxChannel.class);
}
