/*
 * Copies files between the local file space and a remote station's file space, which is reached
 * over the parent device extension's Fox client connection. An invoked action is queued on the
 * network's workers, and doExecute lets only one run proceed at a time. Each run engages the
 * connection, checks the overwrite policy against the remote version, and passes the remote space
 * to the subclass's doFileExecute. The import subclass calls createAllFiles, which walks
 * directories recursively and hands each plain file to createFile, where the overwrite policy
 * decides whether an existing target is replaced. Timing and success/failure counters kept across
 * runs are reported through spy.
 */
package com.tridium.nd.file;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.file.BFileChannel;
import com.tridium.fox.sys.file.BFoxFileSpace;
import com.tridium.nd.util.BSimpleMap;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.util.BDescriptor;
import javax.baja.file.BAbstractFile;
import javax.baja.file.BFileScheme;
import javax.baja.file.BFileSpace;
import javax.baja.file.BIDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Version;

/**
 * BNiagaraFileDescriptor is the abstract parent class of the Niagara
 * file descriptors. Pretty much all the functionality is in this class;
 * subclasses only decide which file spaces are the source and the target.
 */
public abstract class BNiagaraFileDescriptor
   extends BDescriptor
   implements BFoxClientConnection.Interest
{

////////////////////////////////////////////////////////////////
// Property "files"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>files</code> property.
   * @see #getFiles
   * @see #setFiles
   */
  public static final Property files = newProperty(0, BSimpleMap.NULL,
    BFacets.make("fieldEditor", "niagaraDriver:FileOrdsFE"));
  
  /**
   * Get the <code>files</code> property.
   * @see #files
   */
  public BSimpleMap getFiles() { return (BSimpleMap)get(files); }
  
  /**
   * Set the <code>files</code> property.
   * @see #files
   */
  public void setFiles(BSimpleMap v) { set(files,v,null); }
  
////////////////////////////////////////////////////////////////
// Property "fileOverwritePolicy"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>fileOverwritePolicy</code> property.
   * @see #getFileOverwritePolicy
   * @see #setFileOverwritePolicy
   */
  public static final Property fileOverwritePolicy = newProperty(0, BFileOverwritePolicy.checksum, null);
  
  /**
   * Get the <code>fileOverwritePolicy</code> property.
   * @see #fileOverwritePolicy
   */
  public BFileOverwritePolicy getFileOverwritePolicy() { return (BFileOverwritePolicy)get(fileOverwritePolicy); }
  
  /**
   * Set the <code>fileOverwritePolicy</code> property.
   * @see #fileOverwritePolicy
   */
  public void setFileOverwritePolicy(BFileOverwritePolicy v) { set(fileOverwritePolicy,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /** Type for BNiagaraFileDescriptor. */
  public static final Type TYPE = Sys.loadType(BNiagaraFileDescriptor.class);

///////////////////////////////////////////////////////////////////////////
// Component Methods
///////////////////////////////////////////////////////////////////////////
   public boolean isParentLegal(BComponent parent)
   {
      // postExecute casts the parent to BNiagaraFileDeviceExt, so restricting the parent here
      // keeps that cast valid.
      return parent instanceof BNiagaraFileDeviceExt;
   }

   /**
    * The action runs on the Niagara network's worker pool, not on the invoking thread; returning
    * null gives the caller nothing to wait on.
    */
   protected IFuture postExecute(Action action, BValue val, Context context)
   {
      BNiagaraFileDeviceExt deviceExt = (BNiagaraFileDeviceExt)getParent();
      deviceExt.getNiagaraNetwork().getWorkers().process(new Invocation(this, action, val, context));
      
      return null;
   }

   /**
    * Copies the configured files (or directories) between the local
    * file space and the remote device's file space over the existing
    * Fox connection. The client connection is engaged for the duration
    * of the transfer and only one execution runs at a time.
    */
   public void doExecute()
   {
      // Obtained before the try block so the finally block can disengage this same connection.
      BNiagaraFileDeviceExt devicelet = (BNiagaraFileDeviceExt)getDeviceExt();
      
      try
      {
         // See if we can enter the execute here? Only one thread can process it at a time.
         // Imports/Exports will not be done in parallel.
         synchronized(syncObj)
         {
            // Waiting in a loop covers spurious wakeups and the case where another waiting thread
            // claims the slot first; an interrupt is printed and the wait resumes.
            while (executeInProgress)
            {
               try { syncObj.wait(); }  catch(InterruptedException err) {err.printStackTrace();}
            }
            executeInProgress = true;
         }
         this.executeInProgress();
         
         // Engage the client connection for the duration of the transfer.
         devicelet.getClientConnection().engageNoRetry(this);
         
         // The checksum policy needs a remote station of version 3.5 or later; a remote 3.4
         // compares below and throws, which the catch counts as a failed run while the finally
         // still disengages.
         if (getFileOverwritePolicy() == BFileOverwritePolicy.checksum
               && devicelet.getClientConnection().getRemoteVersion().compareTo(checksumVersionStart) < 0)
         {
            throw new Exception("Checksum File Overwrite Policy only supported from version 3.5 onwards");
         }
         
         // The remote space wraps the connection's "file" channel, so every findFile, makeDir and
         // makeFile on it goes over Fox.
         BFileSpace remoteFileSpace = new BFoxFileSpace((BFileChannel)devicelet.getClientConnection().getChannels().get("file", BFileChannel.TYPE));
         // An empty files map counts as a failure; the return skips executeOk and the timing
         // update, but the finally still releases the connection and the lock.
         if (getFiles().isNull())
         {
            totalFailedExecutions++;
            executeFail("No files to process!");
            return;
         }
         // The timer starts after the engage and version check, so only the transfer itself is
         // measured.
         long t1 = Clock.ticks();
         doFileExecute(remoteFileSpace);
         executeOk();
         
         lastExecutionTime = BRelTime.make(Clock.ticks() - t1);
         if (lastExecutionTime.getMillis() > longestExecutionTime.getMillis())
         {
            longestExecutionTime = lastExecutionTime;
         }

         // The count check makes the first success set the shortest time, whatever the initial
         // default is.
         if (totalSuccessfulExecutions == 0 || lastExecutionTime.getMillis() < shortestExecutionTime.getMillis())
         {
            shortestExecutionTime = lastExecutionTime;
         }
         totalSuccessfulExecutions++;
      }
      catch (Throwable t)
      {
         // Any throwable, including IOExceptions from doFileExecute and the version check, marks
         // the run failed and is logged at SEVERE.
         totalFailedExecutions++;
         executeFail(t);
         LOG.log(Level.SEVERE, "Running Niagara File Descriptor", t);
      }
      finally
      {
         try
         {
            // The connection is disengaged only if it is engaged, since engageNoRetry may have
            // thrown first; exceptions are swallowed so the lock below is always released.
            if (devicelet.getClientConnection().isEngaged(this))
            {
               devicelet.getClientConnection().disengage(this);
            }
         }
         catch (Exception e) {}
         synchronized (syncObj)
         {
            executeInProgress = false;
            // notify wakes one waiter, which is enough because only one run may hold the slot.
            syncObj.notify();
         }
      }
   }
   
   /**
    * Performs the file transfer using the given remote file space.
    *
    * @param fileSpace
    * @throws IOException 
    */
   protected abstract void doFileExecute(BFileSpace fileSpace)
      throws IOException;  

   /**
    * Copies a file or a whole directory structure from the source space
    * to the target space, taking the overwrite policy into account.
    */
   protected void createAllFiles(BFileSpace sourceFileSpace, BOrd sourceOrd, BFileSpace targetFileSpace,
         BOrd targetOrd)
      throws IOException
   {
      FilePath sourceFilePath = getFilePath(sourceOrd);
      BIFile sourceFile = sourceFileSpace.findFile(sourceFilePath);
      
      FilePath targetFilePath = getFilePath(targetOrd);
      // A null target means the target does not exist yet, which is the normal case for a first
      // copy.
      BIFile targetFile = targetFileSpace.findFile(targetFilePath);
      
      if (sourceFile == null)
      {
         throw new IOException("Could not find " + toSpaceText(sourceFileSpace) + " File: " + sourceOrd);
      }

      if (sourceFile.isDirectory())
      {
         // An existing non-directory target is refused rather than replaced by a directory.
         if (targetFile != null && !targetFile.isDirectory())
         {
            throw new IOException(toSpaceText(targetFileSpace) + " File is not a Directory: " + targetFilePath);
         }

         if (targetFile == null)
         {
            targetFileSpace.makeDir(targetFilePath);
         }
         
         // Create folder & subdirectories
         for (BIFile sourceFileKid: ((BIDirectory)sourceFile).listFiles())
         {
            // The child's target path is the target directory plus the child's name; for example,
            // target /a and child b.txt give /a/b.txt.
            FilePath newPath = targetFilePath.merge(sourceFileKid.getFileName());
            if (sourceFileKid.isDirectory())
            {
               // A subdirectory is created before recursing, so the recursive call finds an
               // existing target directory and skips its own makeDir.
               targetFileSpace.makeDir(newPath);
            }
            createAllFiles(sourceFileSpace, BOrd.make(sourceFileKid.getFilePath()), targetFileSpace,
                  BOrd.make(newPath));
         }
      }
      else
      {
         // A plain file is never written over an existing directory.
         if (targetFile != null && targetFile.isDirectory())
         {
            throw new IOException(toSpaceText(targetFileSpace) + " File is a Directory!");
         }

         // createFile resolves both ORDs again and applies the overwrite policy.
         createFile(sourceFileSpace, sourceOrd, targetFileSpace, targetOrd);
      }
   }

   /**
    * Used to create/copy/overwrite a single file depending on the overwrite 
    * policy.
    * 
    * @throws IOException 
    */
   private void createFile(BFileSpace sourceFileSpace, BOrd sourceOrd, BFileSpace targetFileSpace,
         BOrd targetOrd)
      throws IOException
   {
      FilePath sourceFilePath = getFilePath(sourceOrd);
      BIFile sourceFile = sourceFileSpace.findFile(sourceFilePath);
      
      if (sourceFile == null)
      {
         throw new IOException("Could not find " + toSpaceText(sourceFileSpace) + " File: " + sourceFilePath);
      }
      
      FilePath targetFilePath = getFilePath(targetOrd);
      BIFile targetFile = targetFileSpace.findFile(targetFilePath);

      // A missing target is always created, whatever the overwrite policy is.
      if (targetFile == null)
      {
         if (LOG.isLoggable(Level.FINE))
         {
            LOG.fine("Creating file from " + toSpaceText(sourceFileSpace) + ": " + sourceFilePath);
         }
         createFile(targetFileSpace, targetFilePath, sourceFile);
      }
      else
      {
         // Both times are truncated to whole seconds, and the file is copied only if the source is
         // strictly newer; for example, a source at 10:00:05.900 and a target at 10:00:05.100 both
         // become 10:00:05, so the file is skipped. A newer target is also skipped.
         if (getFileOverwritePolicy() == BFileOverwritePolicy.lastModified)
         {
            BAbsTime sourceFileModified = toNearestSecond(sourceFile.getLastModified());
            BAbsTime targetFileModified = toNearestSecond(targetFile.getLastModified());
            
            if (sourceFileModified.isAfter(targetFileModified))
            {
               if (LOG.isLoggable(Level.FINE))
               {
                  LOG.fine("File lastModified different. Creating/overwriting file from " + toSpaceText(sourceFileSpace) + ": " + sourceFilePath);
               }
               createFile(targetFileSpace, targetFilePath, sourceFile);
            }
            else
            {
               if (LOG.isLoggable(Level.FINE))
               {
                  LOG.fine("File dates are the same - ignoring: " + sourceFilePath);
               }
            }
         }
         else if (getFileOverwritePolicy() == BFileOverwritePolicy.checksum
            && targetFile instanceof BAbstractFile
            && sourceFile instanceof BAbstractFile)
         {
            // Despite the variable name, this is the source file's CRC, whichever direction the
            // copy runs.
            long remoteCrc = ((BAbstractFile)sourceFile).getCrc();
            long existingCrc = ((BAbstractFile)targetFile).getCrc();

            // A CRC of -1 means the CRC could not be obtained, and it fails the copy instead of
            // being compared.
            if (remoteCrc == -1)
            {
               throw new IOException("Failed to get CRC from file: " + sourceFile.getFilePath());
            }
            else if (existingCrc == -1)
            {
               throw new IOException("Failed to get CRC from file: " + targetFile.getFilePath());
            }

            if (remoteCrc != existingCrc)
            {
               if (LOG.isLoggable(Level.FINE))
               {
                  LOG.fine(String.format("File checksum is different. Creating/overwriting file from %s: %s (%s) (%s)",
                        toSpaceText(sourceFileSpace), sourceFilePath, remoteCrc, existingCrc));
               }
               createFile(targetFileSpace, targetFilePath, sourceFile);
            }
            else
            {
               if (LOG.isLoggable(Level.FINE))
               {
                  LOG.fine("File checksums are the same - ignoring: " + sourceFilePath);
               }
            }
         }
         else
         {
            // Any other case, such as the checksum policy with a file that is not a BAbstractFile,
            // fails rather than overwriting blindly.
            throw new IOException("Failed to create " + toSpaceText(sourceFileSpace) + " file: " + targetOrd);
         }
      }
   }

   /**
    * Replaces the file at the given path with a copy of the source file
    * and carries over the source file's lastModified time.
    *
    * @param fileSpace
    * @param filePath
    * @param sourceFile
    * @throws IOException 
    */
   private void createFile(BFileSpace fileSpace, FilePath filePath, BIFile sourceFile)
      throws IOException
   {
      // The existing file is deleted first, then an empty one is made and filled by piping the
      // source contents into it.
      fileSpace.delete(filePath);
      BIFile newFile = fileSpace.makeFile(filePath, null);
      BajaFileUtil.pipe(sourceFile, newFile);
      
      if (newFile instanceof BAbstractFile)
      {
         // Copying the source time lets a later run under the lastModified policy see equal times
         // and skip the file, so a failure here is treated as an error.
         if (!((BAbstractFile)newFile).setLastModified(sourceFile.getLastModified()))
         {
            throw new IOException("Could not set lastModified on " + toSpaceText(fileSpace) + "file: " + filePath);
         }
      }
   }

   private FilePath getFilePath(BOrd ord)
      throws IOException
   {
      // The first query whose scheme matches the file scheme's id supplies the path body; an ORD
      // with no such query is rejected.
      for (OrdQuery orm : ord.parse())
      {
         if (orm.getScheme().equals(BFileScheme.INSTANCE.getId()))
         {
            return new FilePath(orm.getBody());
         }
      }
      throw new IOException("Could not find File Scheme in ORD: " + ord);
   }

   private BAbsTime toNearestSecond(BAbsTime ft)
   {
      // The date is rebuilt in the same time zone with milliseconds set to 0, which drops the
      // sub-second part.
      return BAbsTime.make(ft.getYear(),
            ft.getMonth(),
            ft.getDay(),
            ft.getHour(),
            ft.getMinute(),
            ft.getSecond(), 0,
            ft.getTimeZone()
         );
   }
   
   private static String toSpaceText(BFileSpace fileSpace)
   {
      // Fox-backed spaces are labelled "Remote" and all others "Local", for use in log and error
      // messages.
      return fileSpace instanceof BFoxFileSpace ? "Remote" : "Local";
   }
   
   /**
    * Shows the timing and counter fields, which exist only in memory and start over each time a
    * new instance is created.
    */
   public void spy(SpyWriter out)
      throws Exception
   {
      out.startProps("Niagara File Descriptor");
      out.prop("Last Execution Time", lastExecutionTime);
      out.prop("Longest Execution Time", longestExecutionTime);
      out.prop("Shortest Execution Time", shortestExecutionTime);
      out.prop("Total Successful Executions", String.valueOf(totalSuccessfulExecutions));
      out.prop("Total Failed Executions", String.valueOf(totalFailedExecutions));
      out.endProps();
      super.spy(out);
   }
   
   ////////////////////////////////////////////////////////////////
   // Class Variables
   ////////////////////////////////////////////////////////////////
   
   private final Object syncObj = new Object();
   /**
    * Guarded by syncObj; true while a run holds the single execution slot.
    */
   private boolean executeInProgress = false;
   
   static final Logger LOG = Logger.getLogger("niagara.file");
   
   // Saves the long running execution time of the Niagara File Transfer
   private BRelTime lastExecutionTime = BRelTime.DEFAULT;
   /**
    * These statistics are written only by the thread holding the execution slot.
    */
   private BRelTime longestExecutionTime = BRelTime.DEFAULT;
   private BRelTime shortestExecutionTime = BRelTime.DEFAULT;
   private long totalSuccessfulExecutions = 0;
   private long totalFailedExecutions = 0;
   
   /**
    * Lowest remote version that the checksum overwrite policy accepts.
    */
   private static final Version checksumVersionStart = new Version("3.5");
}
