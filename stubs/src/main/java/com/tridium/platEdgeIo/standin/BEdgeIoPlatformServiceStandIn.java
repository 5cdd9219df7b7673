// Stand-in for the EdgeIo I/O bridge (/dev/edgeIo) of the platform: a platform service, valid when
// -Dniagara.edgeIo.standIn=true, that keeps the frames written to the bridge and answers each with its echo,
// as the bridge acknowledges; its point descriptions and I/O defaults are files under the station home.
package com.tridium.platEdgeIo.standin;

import com.tridium.driver.util.DrByteArrayUtil;
import com.tridium.platEdgeIo.BEdgeIoPlatformService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEdgeIoPlatformServiceStandIn extends BEdgeIoPlatformService
{
  /** The frames written to the bridge since the driver opened it, hex, one a line. */
  public static final Property written = newProperty(0, "", null);
  public String getWritten() { return getString(written); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgeIoPlatformServiceStandIn.class);

  public boolean isValidPlatform() { return Boolean.getBoolean("niagara.edgeIo.standIn"); }

  public void driverInit() { toDriver.clear(); setString(written, "", null); open = true; }

  public synchronized void write(byte[] netBytes, int msgLen)
  {
    if (!open) throw new IllegalStateException("the bridge is not open");
    setString(written, getWritten() + DrByteArrayUtil.toString(netBytes, msgLen) + "\n", null);
    byte[] echo = new byte[msgLen];
    System.arraycopy(netBytes, 0, echo, 0, msgLen);
    toDriver.add(echo);
  }

  /** The next frame from the bridge, or 0 bytes after 100 ms without one or when interrupted. */
  public int read(byte[] buf)
  {
    try
    {
      byte[] f = toDriver.poll(100, TimeUnit.MILLISECONDS);
      if (f == null) return 0;
      System.arraycopy(f, 0, buf, 0, f.length);
      return f.length;
    }
    catch (InterruptedException e) { return 0; }
  }

  public void close() { open = false; }

  public byte[] pointDescriptionFileRead() throws Exception { return Files.readAllBytes(new File(Sys.getStationHome(), "io/pntDscr").toPath()); }

  public byte[] ioDefaultsFileRead() throws Exception { return Files.readAllBytes(ioDefaults().toPath()); }

  public void ioDefaultsFileWrite(byte[] buf) throws Exception
  {
    powerSafeSave(buf, ioDefaults().getPath());
  }

  private static File ioDefaults() { return new File(Sys.getProtectedStationHome(), "export/ioDefaults"); }

  private final BlockingQueue<byte[]> toDriver = new LinkedBlockingQueue<>();
  private volatile boolean open;
}
