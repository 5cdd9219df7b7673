/*
 * QNX implementation of the edge IO platform service. It is valid only on a Tridium QNX platform
 * with the edge IO device node present. driverInit opens an input and an output stream on that
 * node and keeps them in fields that read, write and close use, so it must run before them. The
 * point descriptor and ioDefaults reads return whole file contents. ioDefaults is written to the
 * station's export directory, and reads prefer that copy over the system image default.
 */
package com.tridium.platEdgeIo;

import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.nre.platform.PlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;

import javax.baja.sys.BajaException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The QNX version of the BEdgeIoPlatformService
 *
 */
public class BEdgeIoPlatformServiceQnx extends BEdgeIoPlatformService
{
  public Type getType(){ return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BEdgeIoPlatformServiceQnx.class);

  /**
   * Returns false if the service is not valid on the current platform:
   * it requires a Tridium QNX platform with the edge IO device present.
   */
  public boolean isValidPlatform()
  {
      // All three conditions must hold, so a QNX host without the edge IO hardware is rejected by
      // the device node check.
      return ((PlatformUtil.isTridiumPlatform() && OperatingSystemEnum.isOS(OperatingSystemEnum.qnx)) && 
        ((new File(DEV_EDGE_IO)).exists()));
  }
  
 /**
   * Used to get access to the OS specific device drive that supports the
   * edge IO driver
   * @throws Exception
   */
  @Override
  public void driverInit() throws Exception
  {
    final File driver = new File(DEV_EDGE_IO);
    if(driver == null)
      throw new BajaException("Could not access " + DEV_EDGE_IO);
    try
    {
      // Opening runs inside doPrivileged so the file access is checked against this code's
      // permissions rather than those of every caller on the stack.
      AccessController.doPrivileged( new PrivilegedExceptionAction<Void>()
      {
        public Void run() throws Exception
        {
          in = new FileInputStream(driver);
          // Both streams are opened on the same device node, one for reads and one for writes.
          out = new FileOutputStream(driver);
          
          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      log.log(Level.SEVERE, "driverInit() failed");
      // A failure in the privileged block is logged and rethrown as a BajaException that keeps the
      // original cause.
      throw new BajaException("driverInit() failed - ", e);
    }
  }
  
  @Override
  public void write(byte[] netBytes, int msgLen) throws Exception
  {
    // Only the first msgLen bytes of netBytes are sent, so msgLen must not exceed the array
    // length.
    out.write(netBytes, 0, msgLen);
  }

  @Override
  public int read(byte[] buf) throws Exception
  {
    // Returns the number of bytes read, or -1 at end of stream, as InputStream.read does.
    return in.read(buf);
  }

  @Override
  public void close() throws Exception
  {
    in.close();
    out.close();
  }

  @Override
  public byte[] pointDescriptionFileRead() throws Exception
  {
    // This local stream shadows the device stream field, so reading the descriptor file leaves the
    // driver streams untouched.
    FileInputStream in = null;
    final File pntDscr = new File(POINT_DESCRIPTORS);
    if(pntDscr == null)
      pointDescriptionFileError("file does not exist");
    
    try
    {
      in = AccessController.doPrivileged( new PrivilegedExceptionAction<FileInputStream>()
      {
        public FileInputStream run() throws Exception
        { 
          return new FileInputStream(pntDscr);
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      pointDescriptionFileError(e.getLocalizedMessage());
    }
    
    if(in == null)
      pointDescriptionFileError("unable to access file input stream");

    byte[] buf = new byte[in.available()];
    in.read(buf);
    in.close();
    return buf;
  }
  
  /**
   * Always throws after logging, so callers never continue past a reported error.
   */
  private void pointDescriptionFileError(String errMsg) throws BajaException
  {
    String s = "Could not access " + POINT_DESCRIPTORS + " - " + errMsg;
    log.log(Level.SEVERE, s);
    throw new BajaException(s);
  }
  
  
  @Override
  public byte[] ioDefaultsFileRead() throws Exception
  {
    FileInputStream in = null;
    try
    {
      in = AccessController.doPrivileged( new PrivilegedExceptionAction<FileInputStream>()
      {
        public FileInputStream run() throws Exception
        {
          // fall back to the system default when the station has no exported copy
          File f = new File(IO_DEFAULTS);
          // When the station has no exported ioDefaults, the read uses the copy under
          // /sys/images/io instead.
          if(!f.exists()) 
            f = new File(IO_DEFAULTS_DEFAULT);
          
          return new FileInputStream(f);
        }
      });
    }
    catch(Exception e) {ioDefaultsFileError(e.getLocalizedMessage());}
    
    if(in == null) ioDefaultsFileError("unable to access file input stream");

    byte[] buf = new byte[in.available()];
    in.read(buf);
    in.close();
    return buf;
  }
  
  private void ioDefaultsFileError(String errMsg) throws BajaException
  {
    String s = "Could not access ioDefaults - " + errMsg;
    log.log(Level.SEVERE, s);
    throw new BajaException(s);
  }

  @Override
  public void ioDefaultsFileWrite(byte[] buf) throws Exception
  {
    try
    {
      // Failures are logged here and not rethrown, so callers never receive a save error.
      powerSafeSave(buf, IO_DEFAULTS);
      log.info("Saved ioDefaults");
    }
    catch (Exception e) {  log.log(Level.SEVERE, "Failure to export data to file: " + IO_DEFAULTS , e); }
  }

  private static final String POINT_DESCRIPTORS  = "/sys/images/io/pntDscr";
  private static final String DEV_EDGE_IO        = "/dev/edgeIo";
  /**
   * Resolved once when the class loads, using the station's protected home directory.
   */
  private static final String IO_DEFAULTS        = Sys.getProtectedStationHome() + "/export/ioDefaults";
  private static final String IO_DEFAULTS_DEFAULT = "/sys/images/io/ioDefaults";
  
  /**
   * Set by driverInit and shared by read, write and close.
   */
  private FileInputStream in;
  private FileOutputStream out;
}
