// Stand-in for the host framework: a serial port of the platform, owned by one user at a time.
package com.tridium.platSerial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import javax.baja.serial.BBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.serial.PortDeniedException;
import javax.baja.serial.PortNotFoundException;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BSerialPort extends BComponent
{
  public static final Property osPortName = newProperty(1, "", null);
  public String getOsPortName() { return getString(osPortName); }
  public void setOsPortName(String v) { setString(osPortName, v, null); }

  public static final Property portIndex = newProperty(1, -1, null);
  public int getPortIndex() { return getInt(portIndex); }
  public void setPortIndex(int v) { setInt(portIndex, v, null); }

  public static final Property owner = newProperty(1, "none", null);
  public String getOwner() { return getString(owner); }
  public void setOwner(String v) { setString(owner, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSerialPort.class);

  public abstract void lock(String owner) throws PortNotFoundException, PortDeniedException;
  public abstract void unlock() throws PortDeniedException;
  protected abstract void openPort();
  protected abstract void closePort();
  public abstract InputStream getInputStream() throws IOException;
  public abstract OutputStream getOutputStream() throws IOException;
  public abstract void enableReceiveThreshold(int threshold);
  public abstract void disableReceiveThreshold();
  public abstract boolean isReceiveThresholdEnabled();
  public abstract int getReceiveThreshold();
  public abstract void enableReceiveTimeout(int timeout);
  public abstract void disableReceiveTimeout();
  public abstract boolean isReceiveTimeoutEnabled();
  public abstract int getReceiveTimeout();
  public abstract BBaudRate getBaudRate();
  public abstract BSerialDataBits getDataBits();
  public abstract BSerialStopBits getStopBits();
  public abstract BSerialParity getParity();
  public abstract void sendBreak(int millis);
  public abstract void setFlowControlMode(BSerialFlowControlMode mode);
  public abstract BSerialFlowControlMode getFlowControlMode();
  public abstract void setSerialPortParams(BBaudRate baud, BSerialDataBits dataBits, BSerialStopBits stopBits, BSerialParity parity);
  public abstract void setDTR(boolean on);
  public abstract boolean isDTR();
  public abstract void setRTS(boolean on);
  public abstract boolean isRTS();
  public abstract boolean isCTS();
  public abstract boolean isDSR();
  public abstract boolean isRI();
  public abstract boolean isCD();

  /** True while this station holds the port's lock. */
  protected boolean locked;

  protected static final Logger log = Logger.getLogger("platSerial");
}
