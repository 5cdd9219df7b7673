/*
 * Starts, watches and stops the local XProtectBridgeService executable and hands out a SOAP client
 * bound to it. startWebProcess launches the executable and reads its standard output until a
 * "running: " URL gives the port, rejecting a reported dll version below 5.0. On success it starts
 * a KeepAliveMonitor thread that asks each network service to restart the process if it exits
 * unexpectedly. getService lazily builds the proxy against the local WSDL URL. endWebProcess
 * clears the proxy, stops the monitor and waits up to 2000 ms for the process to exit before
 * destroying it. All state is static and guarded by syncLock; webProcessFault keeps the reason the
 * last start failed.
 */
package com.tridium.xprotect.util;

import com.tridium.xprotect.BMilestoneXProtectNetwork;
import com.tridium.xprotect.soap.IMIPService;
import com.tridium.xprotect.soap.MIPService;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

public class WebProcessUtil extends XProtect
{  
  //  Accessors
  //////////////////////////////////////////////////////////////////
  
  public static int getWebProcessPort()
  {
    return webProcessPort;
  }
  
  public static String getWebProcessFault()
  {
    // A null fault means no reason was recorded, so callers still get a readable message.
    if (webProcessFault == null)
    {
      return "Unknown native process error.";
    }
    else
    {
      return webProcessFault;
    }
  }
  
  public static IMIPService getService()
  {
    if (!webProcessStarted)
    {
      throw new IllegalStateException("Native process not running.");
    }
    
    // The started flag is set before the port is read, so a call made while startWebProcess is
    // still reading output sees -1 here.
    if (webProcessPort == -1)
    {
      throw new IllegalStateException("Native process exception.");
    }
    
    // The cached proxy is cleared by endWebProcess, so a restarted process on a new port gets a
    // new proxy.
    if (mipService != null)
    {
      return mipService;
    }
    
    synchronized (syncLock)
    {
      try
      {
        final URL url = new URL("http://127.0.0.1:" + webProcessPort + "/?wsdl");
        // Both the service construction and the port lookup run with this code's own permissions,
        // independent of the caller's.
        MIPService mipImpl = AccessController.doPrivileged((PrivilegedAction<MIPService>) () -> new MIPService(url));
        mipService = AccessController.doPrivileged((PrivilegedAction<IMIPService>) () -> mipImpl.getBasicHttpBindingIMIPService());
      }
      catch (MalformedURLException urlException)
      {
        throw new RuntimeException(urlException);
      }
    }
    
    return mipService;
  }
  
  //  Lifecycle
  //////////////////////////////////////////////////////////////////
  
  /**
   * Starts the XProtectBridgeService.exe executable
   */
  public static void startWebProcess()
  {
    synchronized (syncLock)
    {
      // Prevent multiple connections from occurring
      //
      if (webProcessStarted)
      {
        return;
      }
      
      // Set before launching so that a second caller returns early instead of spawning another
      // process; failure paths reset it through endWebProcess so a later call can retry.
      webProcessStarted = true;
      webProcessFault = null;
      webProcessPort = -1;
      
      try
      {
        AccessController.doPrivileged(new PrivilegedAction<Boolean>()
        {
          @Override
          public Boolean run()
          {
            try
            {
              // Passing an environment array gives the child only this one variable; the chosen
              // port is then learned from its output by readPort.
              webProcess = Runtime.getRuntime().
                                 exec(
                                      new String[] { NAME_WS_EXE },
                                      new String[] { "XPBS_WEB_PORT=dynamic" });
            }
            catch (Exception e)
            {
              throw new RuntimeException(e);
            }
            
            return true;
          }
          
        });
      }
      catch (Exception re)
      {
        re.printStackTrace();
        // The wrapping RuntimeException's message is the cause's toString, which carries the
        // Windows CreateProcess error text; the code maps error=2 to a missing executable.
        if (re.getMessage().contains("CreateProcess error=2"))
        {
          webProcessFault = "Unable to find native executable: " + NAME_WS_EXE;
        }
        else
        {
          webProcessFault = "Exception on process exec: " + re.getMessage();
        }
      }
      
      // The executable could not be started
      if (webProcess == null)
      {
        // Resets the started flag while keeping the fault text set above.
        endWebProcess();
        return;
      }
      
      final BufferedReader input =  new BufferedReader(new InputStreamReader(webProcess.getInputStream()));
      final BufferedReader errInput =  new BufferedReader(new InputStreamReader(webProcess.getErrorStream()));
      
      // Blocks until a URL line appears, the output ends, or reading or version checking fails.
      readPort(input);
      
      if (webProcessPort != -1)
      {
        System.out.println("TRACE: Started " + NAME_WS_EXE + " on port " + webProcessPort);
        
        webProcessKeepAlive = new KeepAliveMonitor();        
        new Thread(webProcessKeepAlive, "XProtectProcessKeepAlive").start();
      }
      else
      {
        // onWebProcessError ends the process first and then reads its error stream, which is why
        // endWebProcess only closes the error stream when a monitor was running.
        onWebProcessError(errInput);
        closeQuietly(errInput);
        webProcess = null;
      }
    }
  }
  
  /**
   * Ends the XProtectBridgeService.exe executable
   */
  public static void endWebProcess()
  {
    synchronized (syncLock)
    {
      mipService = null;
      
      webProcessStarted = false;
      // A monitor exists only after a successful start, so this separates a normal stop from the
      // startup-failure path that still needs the error stream open.
      final boolean wasMonitored = webProcessKeepAlive != null;
      if (webProcessKeepAlive != null)
      {
        // Stopping the monitor before the process exits keeps it from treating this shutdown as a
        // crash and restarting the process.
        webProcessKeepAlive.stop();
      }
      webProcessKeepAlive = null;
      
      if (webProcess == null)
      {
        return;
      }
      
      final OutputStream out = webProcess.getOutputStream();
      try
      {
        // A newline is written to the process's input before waiting; write failures are ignored
        // because the timed wait still follows.
        out.write(new byte[] { '\n' });
        out.flush();
      }
      catch (IOException xx) {}
      
      // After 2000 ms the monitor interrupts this thread, turning waitFor into the
      // InterruptedException path that destroys the process.
      final Thread thread = new Thread(new TimeoutMonitor(2000, Thread.currentThread()));
      thread.start();
      
      try
      {
        webProcess.waitFor();
        // Cancels the monitor's sleep when the process exits in time, so it does not interrupt
        // this thread later.
        thread.interrupt();
      }
      catch (InterruptedException ie)
      {
        logger.log(Level.WARNING, "Interrupted while waiting for WebProcess to close.", ie);
        XProtectVideoStreamUtil.interruptCurrentThread();
        webProcess.destroy();
      }    
      
      closeQuietly(out);
      closeQuietly(webProcess.getInputStream());
      if (wasMonitored)
      {
        closeQuietly(webProcess.getErrorStream());
      }
      
      webProcess = null;
    }
  }
  
  private static void closeQuietly(final Closeable closeable)
  {
    try
    {
      closeable.close();
    }
    catch (IOException ignored) {}
  }
  
  private static void readPort(final BufferedReader input)
  {
    String line; 
    
    try
    {
      while ((line = input.readLine()) != null)
      {
        System.out.println(line);
        if (line.indexOf(URL_PREFIX) == 0)
        {
          final URL url = new URL(line.substring(URL_PREFIX.length()));
          webProcessPort = url.getPort();
          return;
        }
        
        if (line.indexOf(VERSION_PREFIX) != -1)
        {
          final String versionStr = line.substring(line.indexOf(VERSION_PREFIX) + VERSION_PREFIX.length() + 1);
          final double version = Double.parseDouble(versionStr.substring(0, versionStr.indexOf('.', 2)));
          if (version < MIN_DLL_VERSION)
          {
            throw new Exception("Invalid dll version (< " + MIN_DLL_VERSION + "): " + line);
          }
        }                     
      }
    }
    catch (Exception re)
    {
      re.printStackTrace();
      // Any failure here leaves the port at -1, so startWebProcess goes on to the error path.
      webProcessFault = "IOException starting native executable: " + re.getMessage();
    }
  }
  
  private static String readLineIgnoreException(final BufferedReader reader)
  {
    try
    {
      return reader.readLine();
    }
    catch (IOException ioex)
    {
      return null;
    }
  }
  
  private static void onWebProcessError(final BufferedReader errInput)
  {
    endWebProcess();
    
    final String errorType = readLineIgnoreException(errInput);
    final String errorMessage = getErrorMessage(errorType);
    final String appErrorMsg = readLineIgnoreException(errInput);
    
    // A fault already recorded by readPort is kept and the stderr details are only printed;
    // otherwise the fault combines the mapped message with the first two stderr lines.
    if (webProcessFault != null)
    {
      System.out.println("Unable to connect: " + errorMessage);
      if (errorType != null)
      {
        System.out.print(errorType + ": ");
      }
      System.out.println(appErrorMsg);
    }
    else
    {
      webProcessFault = errorMessage + " [" + errorType + ": " + appErrorMsg + "]";
    }
  }
  
  private static String getErrorMessage(final String errorType)
  {
    // Null means the error stream ended or could not be read.
    if ((errorType == null) || (errorType.length() == 0))
    {
      return "Unknown process exception";
    }
    
    if (errorType.contains("FileNotFoundException"))
    {
      return "Unable to load VideoOS DLL's";
    }
    
    if (errorType.contains("AddressAlreadyInUseException"))
    {
      return "TCP port already in use";
    }
    
    if (errorType.contains("AddressAccessDeniedException"))
    {
      return "Insufficient privileges to open TCP port.";
    }
    
    return ("Unhandled process exception: " + errorType);
  }
  
  /**
   * If XProtectBridgeService.exe does not 
   * close within 2000 ms then interrupt calling thread
   */
  static class TimeoutMonitor implements Runnable
  {
    public TimeoutMonitor(final long timeout, final Thread callingThread)
    {
      this.timeout = timeout;
      this.callingThread = callingThread;
    }
    
    public void run()
    {
      try
      {
        // An interrupt here means endWebProcess saw the process exit in time, so the caller is not
        // interrupted.
        Thread.sleep(timeout);
      }
      catch (InterruptedException ie)
      {
        logger.log(Level.WARNING, "Interrupted while sleeping on TimeOutMonitor.", ie);
        XProtectVideoStreamUtil.interruptCurrentThread();
        return;
      }      
      
      callingThread.interrupt();
    }
    
    private final long timeout;
    private final Thread callingThread;
  }
  
  /**
   * KeepAliveMonitor keeps the XProtectBridgeService.exe executable running.
   * If the process dies unintentionally it will restart it.
   */
  static class KeepAliveMonitor implements Runnable
  {
    public void run()
    {
      // Recorded so stop can interrupt the wait; if stop runs before this, processStopped still
      // prevents a restart.
      runThread = Thread.currentThread();
      
      try
      {
        // Waits on the process that is current when the thread runs.
        webProcess.waitFor();
      }
      catch (InterruptedException ie)
      {
        logger.log(Level.WARNING, "Interrupted while waiting for KeepAliveMonitor...", ie);
        XProtectVideoStreamUtil.interruptCurrentThread();
        return;
      }

      // Restarts only when the exit was not requested through endWebProcess.
      if (webProcessStarted && !processStopped)
      {
        logger.log(Level.WARNING, "Warning: restarting native process: " + NAME_WS_EXE);
        
        final BComponent[] components = Sys.getServices(BMilestoneXProtectNetwork.TYPE);
        for (int i=0; i < components.length; i++)
        {
          if (components[i] instanceof BMilestoneXProtectNetwork)
          {
            BMilestoneXProtectNetwork network = (BMilestoneXProtectNetwork) components[i];
            network.restartNativeProcess();
          }
        }        
      }
    }

    public void stop()
    {
      processStopped = true;
      if (runThread != null)
      {
        runThread.interrupt();
      }
    }
    
    /**
     * Volatile because it is written by the stopping thread and read by the monitor thread.
     */
    private volatile boolean processStopped = false;
    private Thread runThread;
  }
  
  //Fields
  //////////////////////////////////////////////////////////////////
  
  private static Logger logger = Logger.getLogger(WebProcessUtil.class.getName());
  
  private static Process webProcess = null;
  private static volatile boolean webProcessStarted = false;
  private static KeepAliveMonitor webProcessKeepAlive = null; 
  private static String webProcessFault = null;
  /**
   * -1 means no port is known, either because of a failed start or because the process is not
   * running.
   */
  private static int webProcessPort = -1;
  
  private static IMIPService mipService = null;
  private static final Object syncLock = new Object();
  
  /**
   * Reading this static field of ClientSideNativeLibraryLoader initialises that class, whose
   * static block extracts the libraries and the executable into the bin directory before this path
   * is used.
   */
  private static final String NAME_WS_EXE = ClientSideNativeLibraryLoader.niagaraHomeBinStr + "\\XProtectBridgeService.exe";
  private static final String URL_PREFIX = "running: ";
  private static final String VERSION_PREFIX = ".dll:";
  /**
   * Compared against the major.minor number parsed from a ".dll:" output line.
   */
  private static final double MIN_DLL_VERSION = 5.0;
}
