/*
 * QNX serial port that keeps ownership in lock files under /dev/shmem and drives the device
 * through native calls keyed by a file descriptor. The constructors set the OS port name and
 * index, then call initOwner, which reads any existing lock file to decide the starting owner.
 * lock writes a "station:" plus owner lock file and unlock deletes it, while checkOwner re-reads
 * the file before each lock attempt. openPort stores the descriptor in fd, which is shared by the
 * stream inner classes and the line-control methods; while fd is 0 or below those methods do
 * nothing, return false or throw. The receive timeout and threshold fields are passed to the
 * native read on every call.
 */
package com.tridium.platSerial.qnx;

import com.tridium.platSerial.BSerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;

import javax.baja.nre.util.TextUtil;
import javax.baja.serial.BBaudRate;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.serial.PortDeniedException;
import javax.baja.serial.PortNotFoundException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This is the QNX/Neutrino implementation of the serial port abstraction.  Refer to
 * javadocs for BSerialPort for method details.
 */
public class BSerialPortQnx
  extends BSerialPort
{
  /*-
    class BSerialPortQnx
    {
    properties 
    {
      modulePosition           : int { flags = 3 default = -1 }
      vendor                   : String { flags = 3 default = "unknown" }
      product                  : String { flags = 3 default = "unknown" }
    }
    }
   -*/

////////////////////////////////////////////////////////////////
// Property "modulePosition"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>modulePosition</code> property.
   * This property corresponds to the position of the USB device
   * when enumerated into the u_map file.
   * @see #getModulePosition
   * @see #setModulePosition
   */
  public static final Property modulePosition = newProperty(3, -1, null);

  /**
   * Get the <code>modulePosition</code> property.
   * This property corresponds to the position of the USB device
   * when enumerated into the u_map file.
   * @see #modulePosition
   */
  public int getModulePosition() { return getInt(modulePosition); }

  /**
   * Set the <code>modulePosition</code> property.
   * This property corresponds to the position of the USB device
   * when enumerated into the u_map file.
   * @see #modulePosition
   */
  public void setModulePosition(int v) { setInt(modulePosition, v, null); }

////////////////////////////////////////////////////////////////
// Property "vendor"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>vendor</code> property.
   * This property corresponds to the vendor name
   * when enumerated into the u_map file.
   * @see #getVendor
   * @see #setVendor
   */
  public static final Property vendor = newProperty(3, "unknown", null);

  /**
   * Get the <code>vendor</code> property.
   * This property corresponds to the vendor name
   * when enumerated into the u_map file.
   * @see #vendor
   */
  public String getVendor() { return getString(vendor); }

  /**
   * Set the <code>vendor</code> property.
   * This property corresponds to the vendor name
   * when enumerated into the u_map file.
   * @see #vendor
   */
  public void setVendor(String v) { setString(vendor, v, null); }

////////////////////////////////////////////////////////////////
// Property "product"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>product</code> property.
   * This property corresponds to the product name
   * when enumerated into the u_map file.
   * @see #getProduct
   * @see #setProduct
   */
  public static final Property product = newProperty(3, "unknown", null);

  /**
   * Get the <code>product</code> property.
   * This property corresponds to the product name
   * when enumerated into the u_map file.
   * @see #product
   */
  public String getProduct() { return getString(product); }

  /**
   * Set the <code>product</code> property.
   * This property corresponds to the product name
   * when enumerated into the u_map file.
   * @see #product
   */
  public void setProduct(String v) { setString(product, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSerialPortQnx.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
  public BSerialPortQnx() {}

  /**
   * initOwner must come after the two setters, because the lock file name is built from the OS
   * port name and index. For example, "/dev/ser2" with index 2 gives "/dev/shmem/ser2.owner", and
   * "/dev/sergprs1" with index 1 gives "/dev/shmem/sergprs1.owner".
   */
  public BSerialPortQnx(String osPortName, int portIndex)
  {
    setOsPortName(osPortName);
    setPortIndex(portIndex);
    initOwner();
  }

  /**
   * Same as the two-argument constructor but also records the USB module position, vendor and
   * product; initOwner again runs last so the lock file name is derived from the values just set.
   */
  public BSerialPortQnx(String osPortName, int portIndex, int modulePosition,
                        String vendor, String product)
  {
    setOsPortName(osPortName);
    setPortIndex(portIndex);
    setModulePosition(modulePosition);
    setVendor(vendor);
    setProduct(product);
    initOwner();
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////
  private String getLockFileName()
  {
    // Need for GPRS
    return getOsPortName().contains("gprs") ?
            _TEMP_DIRECTORY + File.separatorChar + "sergprs" + getPortIndex() + ".owner" :
            _TEMP_DIRECTORY + File.separatorChar + "ser" + getPortIndex() + ".owner";
  }

  /**
   *
   * @param   owner   the owner of the lock
   * @throws PortDeniedException if the lock cannot be created
   */
  public synchronized void lock(String owner) throws PortNotFoundException, PortDeniedException
  {
    // The owner and locked state are refreshed from the lock file before the "none" test below. An
    // existing lock file therefore makes the port look owned and the request is denied; with no
    // file the owner is reset to "none".
    checkOwner();

    log.fine("Attempting to lock " + getName() + " for owner " + owner);

    if ("none".equalsIgnoreCase(getOwner()))
    {
      // The owner and locked flag are set before the file is written; the catch below rolls both
      // back if creating or writing the lock file fails, so state and file stay consistent.
      setOwner(owner);
      locked = true;

      FileOutputStream fos = null;
      try
      {
        try
        {
          fos = (FileOutputStream)AccessController.doPrivileged(new PrivilegedExceptionAction(){
            public Object run() throws Exception 
            { return new FileOutputStream(getLockFileName()); }
          });
        }
        catch (PrivilegedActionException pae)
        {
          // Unwraps the privileged action's failure so the outer catch reports the real cause,
          // such as a FileNotFoundException, in the PortDeniedException message.
          throw pae.getException();
        }
        // The file holds the station prefix followed by the owner, e.g. owner "driver1" is written
        // as "station:driver1"; checkOwner strips the prefix back off, and initOwner treats such a
        // file as a leftover from a station.
        fos.write((STATION_PREFIX + owner).getBytes());
      }
      catch (Exception e)
      {
        setOwner("none");
        locked = false;
        throw new PortDeniedException("Unable to create lock for " +
          getName() + " for owner " + owner + ": " + e);
      }
      finally
      {
        try
        {
          // Close failures are ignored so they cannot replace a successful lock or the
          // PortDeniedException already being thrown.
          if (fos != null)
            fos.close();
        }
        catch(Exception e)
        {
          //do nothing
        }
      }

      log.fine(getName() + " locked for owner " + owner);
    }
    else
    {
      // Also reached right after checkOwner found a lock file, since it sets the owner to that
      // file's content.
      throw new PortDeniedException("Unable to create lock for " +
          getName() + " for owner " + owner + ", already owned by " + getOwner());
    }
  }

  public synchronized void unlock() throws PortDeniedException
  {
    log.fine("Attempting to unlock " + getName() + " as " + getOwner());
    if (locked)
    {
      File file = new File(getLockFileName());

      // File.delete returns false when the file is missing or cannot be removed; in that case the
      // owner and locked flag are left unchanged and the exception below is thrown.
      final boolean result = ((Boolean)AccessController.doPrivileged(new
        PrivilegedAction() { public Object run() { return Boolean.valueOf(file.delete()); }})).booleanValue();

      if (result)
      {
        setOwner("none");
        locked = false;
        log.fine(getName() + " unlocked");
      }
      else
      {
        throw new PortDeniedException("Unable to unlock " + getName() + ", " +
          "failed to delete " + getLockFileName());
      }
    }
    else
      throw new PortDeniedException("Unable to unlock " + getName() + ", " + 
        getOwner() + " does not have the port lock");
  }

  /**
   * Reads the whole lock file one byte at a time, trims it and removes every CR and LF. A missing
   * file surfaces as FileNotFoundException, which initOwner and checkOwner take to mean that no
   * lock exists.
   */
  public synchronized String getLockFileOwner(final String lockFileName)throws Exception
  {
    FileInputStream fis = null;
    try
    {
      try
      {
        fis = (FileInputStream)AccessController.doPrivileged(new PrivilegedExceptionAction(){
          public Object run() throws Exception { return new FileInputStream(lockFileName);  }
        });
      }
      catch (PrivilegedActionException pae)
      {
        throw pae.getException();
      }

      StringBuilder buf = new StringBuilder();

      // Each byte is cast straight to a char, so only single-byte characters come back unchanged.
      for (int c = fis.read(); c != -1; c = fis.read())
        buf.append((char)c);

      String owner = buf.toString().trim();
      owner = TextUtil.replace(owner,"\n", "");
      owner = TextUtil.replace(owner,"\r", "");

      return owner;
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();

        }
        catch(Exception e)
        {
          // ignore
        }
      }
    }
  }

  /**
   * Called from both constructors. Content starting with "station:" is taken as a lock left by a
   * station and deleted, freeing the port; any other content is taken as an outside owner and the
   * port is marked locked. A missing file or a read error leaves the port with owner "none".
   */
  public synchronized void initOwner()
  {
    try
    {
      String owner = getLockFileOwner(getLockFileName());

      // Assume that the supervisor owned the lock if there is a lock
      if (owner.startsWith(STATION_PREFIX))
      {
        log.fine("Cleaning up old lock file " + getLockFileName() + 
          ", old owner: " + owner);
        // The delete result is ignored; the owner is reset to "none" whether or not the file was
        // removed.
        AccessController.doPrivileged(new PrivilegedAction() {
         public Object run() { return Boolean.valueOf((new File(getLockFileName())).delete()); }});
        // If it owned by me, clean up the lock file
        setOwner("none");
        locked = false;
      }
      else
      {
        log.fine("Can not initialize owner of " + getOsPortName() + ", " +
              "port already owned by " + owner + ", lock file " + getLockFileName());
        setOwner(owner);
        locked = true;
      }
      // Returning here skips the reset at the end of the method, which only runs after one of the
      // exceptions below is caught.
      return;
    }
    catch(FileNotFoundException e)
    {
      // This means the lock file does not exist, needs to be created when
      // lock is requested (or acquired)
    }
    catch(Exception e)
    {
      log.log(Level.SEVERE, "Problem reading lock file for " + getOsPortName(), e);
    }
    locked = false;
    setOwner("none");
  }

  /**
   * Unlike initOwner, this never deletes the file. Any readable lock file marks the port locked,
   * with the station prefix removed so the owner matches the name given to lock; e.g.
   * "station:driver1" gives owner "driver1" and locked true.
   */
  public synchronized void checkOwner()
  {
    try
    {
      String owner = getLockFileOwner(getLockFileName());

      // Report if externally locked, not us
      if (owner.startsWith(STATION_PREFIX))
      {
        owner  = owner.substring(STATION_PREFIX.length());
      }
      locked = true;
      setOwner(owner);
      return;
    }
    catch(FileNotFoundException e)
    {
      // This means the lock file does not exist, needs to be created when
      // lock is requested (or acquired)
    }
    catch(Exception e)
    {
      log.log(Level.SEVERE, "Problem reading lock file " + getLockFileName() +
        " for " + getName() + " defaulting to no ownership",
        e);
    }
    // Reached only when the file is missing or could not be read.
    locked = false;
    setOwner("none");
  }

  /**
   * open0 returns the descriptor; 0 or below is treated as failure, and since fd keeps that value
   * the stream getters throw and the line-control methods do nothing.
   */
  protected void openPort()
  {
    log.fine("Opening " + getOsPortName() + "...");

    fd = open0(getOsPortName());

    if (fd <= 0)
      log.severe("Failed to open " + getOsPortName());
    else
      log.fine("Port " + getOsPortName() + " is open, file descriptor is " + fd);
  }

  protected void closePort()
  {
    log.fine("Closing " + getOsPortName() + ", file descriptor is " + fd + "...");
    if (fd>0)
    {
      close0(fd);
      // Resetting fd to 0 marks the port closed so later native calls are skipped.
      fd = 0;
      log.fine("Port " + getOsPortName() + " is closed");
    }
    else
    {
      log.fine("Can not close port " + getOsPortName() + " invalid file descriptor");
    }
  }

  /**
   * Each call returns a new stream bound to the current fd; closing the stream only sets that
   * stream's flag and does not close the port.
   */
  public InputStream getInputStream() throws IOException
  {
    if (fd <= 0)
      throw new IOException("Can not obtain input stream, invalid file descriptor " + fd);

    return new SerialInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    if (fd <= 0)
      throw new IOException("Can not obtain output stream, invalid file descriptor " + fd);

    return new SerialOutputStream();
  }

  /**
   * Values of 1 or more are stored and passed as the threshold to the array read;
   * disableReceiveThreshold sets -1, which isReceiveThresholdEnabled reports as off.
   */
  public void enableReceiveThreshold(int param) throws UnsupportedOperationException
  {
    if (param <= 0) throw new UnsupportedOperationException("Threshold must be >= 1");
    rcvThreshold = param;
  }

  public void disableReceiveThreshold()
  {
    rcvThreshold = -1;
  }

  public boolean isReceiveThresholdEnabled()
  {
    return rcvThreshold < 0 ? false : true;
  }

  public int getReceiveThreshold()
  {
    return rcvThreshold;
  }

  /**
   * Any value is stored, including a negative one, which isReceiveTimeoutEnabled then reports as
   * disabled; the value is passed to read0 as the millisecond timeout.
   */
  public void enableReceiveTimeout(int param) throws UnsupportedOperationException
  {
    rcvTimeout = param;
  }

  public void disableReceiveTimeout()
  {
    rcvTimeout = -1;
  }

  public boolean isReceiveTimeoutEnabled()
  {
    return rcvTimeout < 0 ? false : true;
  }

  public int getReceiveTimeout()
  {
    return rcvTimeout;
  }

  /**
   * These getters return the values cached by the last setSerialPortParams that reached the native
   * call (9600 baud, 8 data bits, 1 stop bit, no parity by default); the device is not queried.
   */
  public BBaudRate getBaudRate()
  {
    return baudrate;
  }

  public BSerialDataBits getDataBits()
  {
    return databits;
  }

  public BSerialStopBits getStopBits()
  {
    return stopbits;
  }

  public BSerialParity getParity()
  {
    return parity;
  }

  public void sendBreak(int param)
  {
    if (fd <= 0)
      return;

    sendBreak0(fd, param);
  }

  public void setFlowControlMode(BSerialFlowControlMode mode) throws UnsupportedOperationException
  {
    // When the port is not open the mode is neither applied nor cached, so getFlowControlMode
    // keeps returning the previous value.
    if (fd <= 0)
      return;

    setFlowControlMode0(fd, mode.getBits());
    flowControl = mode;
  }

  public BSerialFlowControlMode getFlowControlMode()
  {
    return flowControl;
  }

  public void setSerialPortParams(BBaudRate baudrate, BSerialDataBits datab, BSerialStopBits stopb,
                                  BSerialParity parity) throws UnsupportedOperationException
  {
    if (fd <= 0)
      return;

    // Each setting is passed to the native layer as its enum ordinal; the cached fields below are
    // updated only after this call returns without throwing.
    setSerialPortParams0(fd, baudrate.getOrdinal(), datab.getOrdinal(), stopb.getOrdinal(), parity.getOrdinal());

    this.baudrate = baudrate;
    this.databits = datab;
    this.stopbits = stopb;
    this.parity = parity;
  }

  public void setDTR(boolean flag)
  {
    if (fd <= 0)
      return;

    setDTR0(fd, flag);
  }

  public boolean isDTR()
  {
    if (fd <= 0)
      return false;

    return isDTR0(fd);
  }

  public void setRTS(boolean flag)
  {
    if (fd <= 0)
      return;

    setRTS0(fd, flag);
  }

  public boolean isRTS()
  {
    if (fd <= 0)
      return false;

    return isRTS0(fd);
  }

  public boolean isCTS()
  {
    if (fd <= 0)
      return false;

    return isCTS0(fd);
  }

  public boolean isDSR()
  {
    if (fd <= 0)
      return false;

    return isDSR0(fd);
  }

  public boolean isRI()
  {
    if (fd <= 0)
      return false;

    return isRI0(fd);
  }

  public boolean isCD()
  {
    if (fd <= 0)
      return false;

    return isCD0(fd);
  }

  /*  Native methods.  */

  private native int    open0(String port);
  private native int    available0(int fd);
  private native void   close0(int fd);
  private native int    read0(int fd, int msTimeout);
  private native int    read0(int fd, int msTimeout, int threshold, byte [] b, int off, int len);
  private native void   write0(int fd, int v);
  private native void   write0(int fd, byte [] b, int off, int len);
  private native void   flush0(int fd);
  private native void   setSerialPortParams0(int fd, int bitsNum, int databits, int stopbits, int parity);
  private native boolean   isCD0(int fd);
  private native boolean   isCTS0(int fd);
  private native boolean   isDSR0(int fd);
  private native boolean   isDTR0(int fd);
  private native boolean   isRI0(int fd);
  private native boolean   isRTS0(int fd);
  private native void   setFlowControlMode0(int fd, int flowcontrol);
  private native void   setRTS0(int fd, boolean flag);
  private native void   setDTR0(int fd, boolean flag);
  private native void   sendBreak0(int fd, int timeout);

  /*  Implement private classes.*/

  class SerialInputStream extends InputStream
  {
    boolean closed = false;

    SerialInputStream()
    {
    }

    public int available() throws IOException
    {
      if (closed)
        throw new IOException("Input stream has been closed.");

      int bytes = available0(fd);

      if (bytes < 0)
        throw new IOException("Unable to read available bytes");

      return bytes;
    }

    public int read() throws IOException
    {
      if (closed)
        throw new IOException("Input stream has been closed.");

      // Single-byte read using the current receive timeout; the native result is returned
      // unchanged.
      return read0(fd, rcvTimeout);
    }

    public int read(byte [] b) throws IOException
    {
      return read(b, 0, b.length);
    }

    public int read(byte [] b, int off, int len) throws IOException
    {
      if (closed)
        throw new IOException("Input stream has been closed.");

      // Rejects a range running past the array end, e.g. off 4 and len 8 on a 10-byte array gives
      // 12, which exceeds 10.
      if ((len + off) > b.length)
        throw new IOException("read length(" + len + ") + offset(" + off +
          ") exceeds array length(" + b.length + ")");

      // The current timeout and threshold are read on every call, so changes made through the
      // enable and disable methods apply from the next read.
      return read0(fd, rcvTimeout, rcvThreshold, b, off, len);
    }

    /**
     * Only marks this stream closed; the port and fd stay open and other streams from the same
     * port keep working.
     */
    public void close() throws IOException
    {
      closed = true;
    }
  }

  class SerialOutputStream extends OutputStream
  {
    boolean closed = false;

    SerialOutputStream()
    {
    }

    public void write(int b) throws IOException
    {
      if (closed)
        throw new IOException("Output stream has been closed.");

      write0(fd, b);
    }

    public void write(byte [] b) throws IOException
    {
      write(b, 0, b.length);
    }

    public void write(byte [] b, int off, int len) throws IOException
    {
      if (closed)
        throw new IOException("Output stream has been closed.");

      // Same range rule as the array read: off plus len must not exceed the array length.
      if ((len + off) > b.length)
        throw new IOException("write length(" + len + ") + offset(" + off +
          ") exceeds array length(" + b.length + ")");

      write0(fd, b, off, len);
    }

    public void flush() throws IOException
    {
      if (closed)
        throw new IOException("Output stream has been closed.");

      flush0(fd);
    }

    public void close() throws IOException
    {
      closed = true;
    }
  }

    /**
     * STATION_PREFIX marks lock files written by lock; _TEMP_DIRECTORY is where every lock file is
     * kept.
     */
    private static String STATION_PREFIX = "station:";
    private static String _TEMP_DIRECTORY = "/dev/shmem";

    /*  Private data members.*/

    private int fd = 0;

    /**
     * Cached line settings, replaced only by setSerialPortParams and returned by the getters
     * above.
     */
    private BBaudRate baudrate = BSerialBaudRate.baud9600;
    private BSerialDataBits databits = BSerialDataBits.dataBits8;
    private BSerialStopBits stopbits = BSerialStopBits.stopBit1;
    private BSerialParity parity = BSerialParity.none;
    private BSerialFlowControlMode flowControl = BSerialFlowControlMode.none;
    /**
     * -1 means disabled for both the receive threshold and the receive timeout.
     */
    private int rcvThreshold = -1;
    private int rcvTimeout = -1;

}
