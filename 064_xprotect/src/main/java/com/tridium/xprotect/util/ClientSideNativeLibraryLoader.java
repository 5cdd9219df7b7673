package com.tridium.xprotect.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.nre.util.FileUtil;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;

/**
 * This Utility class extracts (from within the module jar) and load native libraries needed by 
 * Milestone to the client as part of this static block.
 * This class handles the windows platform as of now only as we will need to include
 * and respective native libraries for different platforms.
 * In order for this functionality to work, all the VideoOS dll's need to be collected
 * and placed in a nativeLib folder in the module root.
 * This nativeLib folder needs to added having all the respective native libs. This nativeLib
 * folder must be placed in the xprotect.mudule.
 * Each Milestone VideoOS dll is loaded individually and explicit calls are made to load 
 * the respective dlls in the right order. 
 * Finally the .exe needed to startup a web service running on the client is also loaded.
 * The extracted files are named the same as the native library / .exe and hence User must 
 * spell the file name correctly.
 * @see #loadLibraryFromThisModule(String)
 */
public class ClientSideNativeLibraryLoader
{
  /**
   * Logger for this class.
   */
  protected static Logger log = Logger.getLogger("xprotect-se.load");

  /**
   * Current Istances NiagaraHome/bin from where the workbench is getting started.
   */
  protected static String niagaraHomeBinStr;
  
  /**
   * File form of niagaraHomeBinStr. Extracted files are written here.
   */
  protected static File niagaraHomeBin;

  /**
   * Method to find the location of where the native libs will have to be copied
   * to from the xprotect module.
   * The method will use the Niagara home to further figure the exact path.
   */
  protected static void findNiagaraHomeBinDir()
  {       
    // Uses a backslash separator, so this path is Windows-only, matching the class note.
    // WebProcessUtil also reads this string to build the bridge executable path.
    niagaraHomeBinStr = Sys.getNiagaraHome().getAbsolutePath() + "\\bin";
    niagaraHomeBin = new File(niagaraHomeBinStr);  
  }

  /**
   * Never set back to false. After the first successful load, every later call returns true,
   * whatever its own outcome.
   */
  protected static boolean nativesLoaded = false;

  /**
   * This method loads all the VideoOS native dlls 
   * into the client JVM
   */
  static
  {      
    //First we need to initialize the file path to further locate the files.
    findNiagaraHomeBinDir(); //This method must be invoked before any method invocations.

    // Order is kept: VideoOS.Platform is loaded before VideoOS.Platform.SDK.
    loadLibraryFromThisModule("VideoOS.Platform.dll");
    loadLibraryFromThisModule("VideoOS.Platform.SDK.dll");
    // The executable is only extracted, not loaded. WebProcessUtil starts it from the bin folder.
    loadLibraryFromThisModule("XProtectBridgeService.exe"); //XProtectBridgeService.exe
  }

  /**
   * Main utility method used by this class to carry out all the activities related
   * to loading of individual dlls.
   * 
   * Process  ...
   * -------------
   * <ol>
   * <li>Extract the library from the module</li>
   * <li>Load the library into the JVM</li>
   * <li>Log any exceptions if encountered any</li>
   * </ol>
   * 
   * @param libName The name of the library.
   *                Caution : Please spell the name of the library
   *                exactly as present in the nativeLib folder   
   *                
   * @return true if the libraries have been dumped successfully
   * and loaded as well.
   */
  protected static Boolean loadLibraryFromThisModule(final String libName)
  {
    // Runs extraction and loading with this class's own permissions, so callers with fewer rights
    // can still trigger them.
    return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
      @Override
      public Boolean run()
      {
        if (log.isLoggable(Level.FINE)) log.fine("Extracting:> " + libName);
        // Extraction comes first, so the file exists in the bin folder before the load is tried.
        extractLibraryFromThisModule(libName);
        
        if (log.isLoggable(Level.FINE)) log.fine("JNI Loading:> " + libName);
        try
        {
          // if is a dll, we can load it, otherwise it's an exe and ignore
          if (libName.contains(".dll"))
            System.loadLibrary(libName.substring(0, libName.indexOf(".dll")));
           
          nativesLoaded = true;
        }
        catch(Throwable e)
        {        
          log.log(Level.SEVERE, "Could not load the third party dlls... : " +libName+ " to client.", e);     
        }

        return nativesLoaded;
      }
    });
  }
  
  /**
   * This method extracts the library into the client in the niagarahome/bin
   * folder, replacing any existing copy there.
   */
  protected static void extractLibraryFromThisModule(final String libName)
  {
    final BModule xprotectMod = Sys.loadModule("xprotect");
    final FilePath resourceFilePath = new FilePath("nativeLib/" + libName);
    final BIFile resourceFile = xprotectMod.resolveFile(resourceFilePath);    
    
    log.log(Level.INFO,"niagaraHomeBin = "+niagaraHomeBin);
    
    final File libraryDest = new File(niagaraHomeBin, libName);   
    if (libraryDest.exists())
    {
      try
      {
        // A failed delete is only logged; the copy below is still attempted.
        FileUtil.delete(libraryDest);
      }
      catch (IOException e)
      {
        log.log(Level.SEVERE, "exception occurred while deleting the existing file " + libName, e);
      }
    }
    
    // Open a stream to write to the library in the client
    try(FileOutputStream  libraryDestOut = new FileOutputStream(libraryDest);)
    { 
      try( InputStream libraryBytesInJar = resourceFile.getInputStream())
      {       
        // 40 KB copy buffer. Only n bytes are written because the last read is usually short.
        final byte[] buf = new byte[40*1024];
        if (log.isLoggable(Level.INFO)) log.log(Level.INFO,"40K.");
        int n;
        while((n = libraryBytesInJar.read(buf)) != -1)
        {
          libraryDestOut.write(buf,0,n);
        }
      }
    } catch (IOException e) {
      log.log(Level.SEVERE, "IO exception occurred while transferring "+libName+" to client."+e.getMessage());
    }
  }  
}
