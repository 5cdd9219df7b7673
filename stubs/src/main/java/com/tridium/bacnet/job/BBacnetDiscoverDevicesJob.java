// Stand-in for the host framework: the job that discovers the devices of a BACnet network (range of instances, or all when null).
package com.tridium.bacnet.job;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.job.BSimpleJob;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BBacnetDiscoverDevicesJob extends BSimpleJob
{
  public BBacnetDiscoverDevicesJob() {}
  public BBacnetDiscoverDevicesJob(BBacnetNetwork network, Object range) { this.network = network; }

  public BBacnetNetwork getNetwork() { return network; }

  public abstract void run(Context cx) throws Exception;

  private BBacnetNetwork network;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetDiscoverDevicesJob.class);
}
