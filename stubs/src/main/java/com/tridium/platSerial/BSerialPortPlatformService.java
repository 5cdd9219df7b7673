// Stand-in for the host framework: the serial-port platform service; once started it has its platform's subclass enumerate the ports (the subclass loads its natives itself).
package com.tridium.platSerial;

import com.tridium.platform.BPlatformService;

import java.util.logging.Logger;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BSerialPortPlatformService extends BPlatformService
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSerialPortPlatformService.class);

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public void serviceStarted() throws Exception
  {
    super.serviceStarted();
    portIdentifiers = loadPortIdentifiers();
  }

  /** The port names found by the last enumeration (null before it or when it failed). */
  public String[] getPortIdentifiers() { return portIdentifiers; }

  protected abstract boolean loadLibraries();

  /** Adds a BSerialPort child for each port of the platform and returns their names. */
  protected abstract String[] loadPortIdentifiers();

  private String[] portIdentifiers;

  protected static final Logger log = Logger.getLogger("platSerial");
}
