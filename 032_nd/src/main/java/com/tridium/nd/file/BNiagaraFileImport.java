/*
 * Imports files from a remote station into the local file system through the descriptor's copy
 * logic. Each files-map entry pairs a local target ORD (the key) with a remote source ORD (the
 * value). Every entry is attempted even if earlier ones fail, and the last failure is rethrown so
 * doExecute records the run as failed.
 */
package com.tridium.nd.file;

import com.tridium.nd.util.BSimpleMap;

import java.io.IOException;
import java.util.logging.Level;

import javax.baja.file.BFileSpace;
import javax.baja.file.BFileSystem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNiagaraFileImport is a simple class which imports files
 * from a remote device to the local device via Fox.
 */
public final class BNiagaraFileImport
   extends BNiagaraFileDescriptor
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /** Type for BNiagaraFileImport. */
  public static final Type TYPE = Sys.loadType(BNiagaraFileImport.class);

   @Override
   protected void doFileExecute(BFileSpace remoteSpace)
      throws IOException
   {
      // BFileSystem.INSTANCE is the local station file system, which makes it the target of every
      // copy.
      copyFilesFromRemoteToLocalSpace(remoteSpace, BFileSystem.INSTANCE);
   }
   
   public void copyFilesFromRemoteToLocalSpace(BFileSpace remoteSpace, BFileSpace localFileSpace)
      throws IOException
   {
      BSimpleMap filesMap = getFiles();
      IOException lastErr = null;
      // Keys are local target ORDs, and each looks up its remote source ORD as the map value.
      for (BSimple localFile : filesMap.list())
      {
         try
         {
            createAllFiles(remoteSpace, (BOrd)filesMap.get(localFile),
                  localFileSpace,
                  (BOrd)localFile);
         }
         catch (IOException err)
         {
            // The error is kept and logged, and the loop continues with the remaining entries.
            lastErr = err;
            String msg = String.format("Unable to copy remote %s to local %s", filesMap.get(
                  localFile), localFile);
            LOG.log(Level.SEVERE, msg, err);
         }
      }
      // rethrow the exception, just the last one for example.
      if (lastErr != null)
      {
         // Only the last error is rethrown; earlier ones appear only in the log.
         throw lastErr;
      }
   }
   
   @Override
   public BIcon getIcon()
   {
      return icon;
   }
   
   /**
    * The standard file icon with an import badge.
    */
   private static final BIcon icon = BIcon.make(BIcon.std("file.png"),
         BIcon.std("badges/import.png"));
}
