package com.tridium.platform.qnx;

import javax.baja.spy.Spy;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Sys;

/**
 * QnxDiagnosticsPage is the spy page of the QNX system service: its figures and resource state.
 */
public class QnxDiagnosticsPage
  extends Spy
{
  public void write(SpyWriter out)
    throws Exception
  {
    BSystemPlatformServiceQnx svc = (BSystemPlatformServiceQnx)Sys.getService(BSystemPlatformServiceQnx.TYPE);
    out.startTable(true);
    out.trTitle("platform diagnostics", 2);
    svc.spy(out);
    out.tr("stationFault", svc.checkForStationFault());
    out.endTable();
  }
}
