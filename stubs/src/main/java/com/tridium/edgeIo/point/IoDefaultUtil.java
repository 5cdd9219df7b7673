// Stand-in for the host framework: exports the I/O defaults (the fallback of each writable point of the
// EdgeIo network's local device, one "name=value" line a point) through the EdgeIo platform service.
package com.tridium.edgeIo.point;

import com.tridium.edgeIo.BEdgeIoNetwork;
import com.tridium.platEdgeIo.BEdgeIoPlatformService;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

public final class IoDefaultUtil
{
  public static void exportIoDefaults(BEdgeIoNetwork net)
  {
    StringBuilder s = new StringBuilder();
    for (BComponent p : net.getLocal().getChildComponents())
    {
      BValue fallback = p.get("fallback");
      if (fallback != null) s.append(p.getName()).append('=').append(fallback).append('\n');
    }
    try
    {
      ((BEdgeIoPlatformService)Sys.getService(BEdgeIoPlatformService.TYPE)).ioDefaultsFileWrite(s.toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e) { net.log().log(Level.WARNING, "I/O defaults not exported: " + e); }
  }

  private IoDefaultUtil() {}
}
