/*
 * Builds a list of module installables from what a remote host reports over a daemon session, and
 * copies the modules that the local registry lacks. doInit parses the host's moduleItem XML once,
 * caches it in moduleElems under moduleElemLock (setModuleElems can preset it), and adds a
 * BModuleInstallable slot under getModules() for each module. reset clears both the cache and the
 * initialized flag, so the next doInit fetches from the host again. getUnregisteredModules filters
 * the inherited installables against LocalInstallableRegistry, and importUnregisteredModules
 * streams each such module file from the remote file space into that registry.
 */
package com.tridium.install;

import com.tridium.install.installable.BModuleInstallable;
import com.tridium.install.installable.LocalInstallableRegistry;
import com.tridium.net.HttpUtil;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.BHostProperties;
import com.tridium.platform.daemon.file.BDefaultDaemonFileSpace;
import com.tridium.platform.daemon.message.GetModuleListMessage;
import com.tridium.platform.daemon.message.RequestGarbageCollectionMessage;
import com.tridium.platform.daemon.task.CancelableDaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.SlotPath;
import javax.baja.platform.ICancelHint;
import javax.baja.sys.Clock;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * The list of remote Installable objects from the remote host connection.
 *
 */
public class BRemoteModuleList
        extends BModuleList
{
  public BRemoteModuleList()
  {
  }

  /**
   * Marks the instance as local so that doInit really builds the list, then starts from an empty
   * list with no cached XML.
   */
  public BRemoteModuleList(BDaemonSession session)
  {
    this.session = session;
    setLocalInstance(true);
    reset();
  }

  /**
   * Reload the module list.
   *
   * @param listener the listener to be notified of the task progress
   */
  public void doReload(DaemonSessionTaskListener listener)
  {
    init(listener);
  }

  /**
   * Reset the collection of modules
   */
  public void reset()
  {
    super.reset();
    // Dropping the cache here means elements given to setModuleElems before reset are lost; set
    // them after reset and before doInit.
    moduleElems = null;
    getModules().removeAll();

    initialized = false;
  }

  /**
   * Build the module list from the remote host.
   *
   * @param listener the listener to be notified of the task progress
   */
  public synchronized void doInit(DaemonSessionTaskListener listener)
  {
    // A non-local instance returns without building anything.
    if(!isLocalInstance())
    {
      return;
    }

    // Once a build has succeeded, later calls do nothing until reset.
    if (!initialized)
    {
      long t0 = Clock.ticks();
      if (LOG.isLoggable(Level.FINE))
      {
        LOG.fine("building remote module list");
      }

      // initialized stays false after a failure or cancel, so a retry clears any modules left over
      // from that attempt.
      getModules().removeAll();

      XElem[] elems;
      CancelableDaemonSessionTask task = getNewModuleInfoTask();
      if (listener != null)
      {
        listener.taskStarted(task);
      }
      try
      {
        // The host is contacted only when nothing is cached, and the fetch runs while the lock is
        // held, so a concurrent setModuleElems waits for it.
        synchronized(moduleElemLock)
        {
          if (moduleElems == null)
          {
            moduleElems = fetchModules(null);
          }

          elems = moduleElems;
        }

        // parse element and add modules
        for (int i = 0; i < elems.length && !task.isCanceled(); i++)
        {
          // uriToFilePath returns null for any path that starts with neither /files nor /niagara,
          // and the assert checks this only when assertions are enabled.
          FilePath modulePath = uriToFilePath(elems[i].get("path"));
          assert modulePath != null;

          // Make sure not to have a module in the root of the lib folder
          if (!modulePath.getParent().getName().equals("lib"))
          {
            // The size falls back to -1 when the element has no size attribute.
            BModuleInstallable module = new BModuleInstallable(elems[i].getl("size", -1L), modulePath.getName(),
              elems[i].elem("module"));

            String slotName = SlotPath.escape(module.getInstallableName());

            if (LOG.isLoggable(Level.FINE))
            {
              LOG.fine("adding remote module " + module.getInstallableName());
            }

            // A duplicate slot name stops the whole build and leaves the modules added so far in
            // place; the generic catch below wraps this exception as an XML parse error.
            if (getModules().getProperty(slotName) != null)
            {
              LOG.severe(getLexicon().getText("ModuleList.exception.dupModule",
                new Object[]{module.getInstallableName()}));
              throw new LocalizableRuntimeException("platform", "ModuleList.exception.dupModule",
                new Object[]{module.getInstallableName()});
            }

            getModules().add(slotName, module);
          }
        }
        // Checked after the loop so that a list cut short by a cancel is never marked initialized.
        if (task.isCanceled())
        {
          throw new ICancelHint.CanceledException();
        }

        initialized = true;
      }
      catch (ICancelHint.CanceledException ce)
      {
        // Rethrown unchanged so that the generic catch below does not wrap a cancel as a parse
        // failure.
        throw ce;
      }
      catch (Exception e)
      {
        throw new LocalizableRuntimeException("platform", "RemoteModuleList.exception.xmlParse", e);
      }
      finally
      {
        // Runs on every exit path, so taskFinished always pairs with the taskStarted above.
        Logger log = Logger.getLogger("platform.daemonTuning");
        if( log.isLoggable(Level.FINE) ) log.fine("moduleList " + (Clock.ticks() - t0) + "ms");
        if (listener != null) listener.taskFinished(task);
      }
    }
  }

  /**
   * Fetch the module elements from the remote host.
   *
   * @throws Exception if there's a problem
   */
  protected XElem[] fetchModules(String modulePartName) throws Exception
  {
    // doInit passes a null modulePartName; the reply is parsed and only its moduleItem child
    // elements are kept.
    XElem[] elems = XParser.make(session.getInputStream(new GetModuleListMessage(false, true,
      false, modulePartName), 90000)).parse().elems("moduleItem");

    BHostProperties props = session.getHostProperties();
    // Garbage collection is requested only on Windows hosts that are not Niagara 4, and any
    // failure is ignored so the parsed list is still returned.
    if (props.getOsName().toLowerCase().startsWith("win") && !props.isNiagara4())
    {
      LOG.fine("sending remote garbage collection");
      try
      {
        session.sendMessage(RequestGarbageCollectionMessage.getInstance());
      }
      catch (Exception ignored) {}
    }
    return elems;
  }

  ////////////////////////////////////////////////////////////////
  // Retrieving remote info
  ////////////////////////////////////////////////////////////////

  public void setModuleElems(XElem[] moduleElems)
  {
    // Elements set here stand in for the host fetch in the next doInit, but only while initialized
    // is false.
    synchronized(moduleElemLock)
    {
      this.moduleElems = moduleElems;
    }
  }

  public CancelableDaemonSessionTask getNewModuleInfoTask()
  {
    // Each build gets a new task, so a cancel from an earlier build does not carry over.
    return new CancelableDaemonSessionTask(getLexicon(), "RemoteModuleList.dialog.loading.title",
            "RemoteModuleList.dialog.loading.message");
  }

  private FilePath uriToFilePath(String uri)
  {
    // Strips the 7-character "/files/" prefix and roots the decoded rest at "/"; for example,
    // "/files/a/b.jar" becomes "/a/b.jar".
    if (uri.startsWith("/files"))
    {
      return new FilePath("/" + HttpUtil.decodeUrl(uri.substring(7)));
    }
    else if (uri.startsWith("/niagara"))
    {
      // Strips the 9-character "/niagara/" prefix and adds "!"; for example,
      // "/niagara/modules/x.jar" becomes "!modules/x.jar".
      return new FilePath("!" + HttpUtil.decodeUrl(uri.substring(9)));
    }
    return null;
  }

  /**
   * Get the unregistered modules
   */
  public Stream<BModuleInstallable> getUnregisteredModules()
  {
    return getUnregisteredModules(null);
  }
  /**
   * Get the unregistered modules
   */
  public Stream<BModuleInstallable> getUnregisteredModules(DaemonSessionTaskListener listener)
  {
    // The stream is lazy, so each registry check runs only as a caller consumes it; a registry
    // error logs a warning and treats the module as registered, which leaves it out.
    return getInstallables(false, listener).stream().
            map(i -> (BModuleInstallable) i).
            filter(remoteInst ->
            {
              if (LOG.isLoggable(Level.FINE))
              {
                LOG.fine("Checking : " + remoteInst.getInstallableName());
              }

              try
              {
                if (LocalInstallableRegistry.getInstance().isRegistered(remoteInst))
                {
                  if (LOG.isLoggable(Level.FINE))
                  {
                    LOG.fine("Already Registered : " + remoteInst.getInstallableName() + " v" + remoteInst.getVersion());
                  }
                  return false;
                }
                else
                {
                  if (LOG.isLoggable(Level.FINE))
                  {
                    LOG.fine("Not Currently Registered   : " + remoteInst.getInstallableName());
                  }
                  return true;
                }
              }
              catch (Exception e)
              {
                LOG.warning(e.toString());
                return false;
              }
            });
  }

  /**
   * If we're importing from a remote Niagara 4 host,
   * then we're going to fetch the unregistered modules and register them locally.
   */
  public List<BModuleInstallable> importUnregisteredModules(DaemonSessionTaskListener taskListener, ICancelHint cancelHint)
  {
    // An AX host is rejected before any task is started or reported.
    if (!session.getHostProperties().isNiagara4())
    {
      throw new UnsupportedOperationException("Cannot import from Niagara AX host");
    }

    List<BModuleInstallable> result = new ArrayList<>();

    BDefaultDaemonFileSpace fileSpace = session.getFileSpace();
    // A null listener is replaced by the no-op listener, so the calls below need no null checks.
    if (taskListener == null) taskListener = DaemonSessionTaskListener.NULL_TASK_LISTENER;

    CancelableDaemonSessionTask task = new CancelableDaemonSessionTask(getLexicon(),
      "RemoteModuleList.importUnregisteredModules.taskTitle", "RemoteModuleList.importUnregisteredModules.taskTitle", cancelHint);
    task.setCancelLabel(getLexicon().getText("RemoteModuleList.importUnregisteredModules.taskCancel"));
    task.setIsCancelEnabled(true);
    taskListener.taskStarted(task);
    try
    {
      // Casting the method reference turns the stream into an Iterable, so the registry check for
      // each module runs just before that module is imported.
      for (BModuleInstallable remote : (Iterable<BModuleInstallable>) getUnregisteredModules(taskListener)::iterator)
      {
        // A cancel returns the modules imported so far, and the finally block still reports
        // taskFinished.
        if (task.isCanceled()) return result;
        String filename = remote.getInstallableFileName();
        if (LOG.isLoggable(Level.FINE))
        {
          LOG.fine("File to Import    : " + filename);
        }

        task.setMessage(getLexicon().getText("RemoteModuleList.importUnregisteredModules.fileMessage", new Object[]{
          remote.getInstallableName()}));
        taskListener.taskUpdated(task);

        // The file is always read from !modules, whatever path the module was listed under.
        String filePath = "!modules/" + filename;
        if (LOG.isLoggable(Level.FINE))
        {
          LOG.fine("Remote File path  : " + filePath);
        }
        FilePath fp = new FilePath(filePath);
        BIFile remoteFile = fileSpace.findFile(fp);
        // A failure for one module is logged and skipped, so the result holds only the
        // registrations that succeeded; try-with-resources closes each remote stream.
        try (InputStream remoteStream = remoteFile.getInputStream())
        {
          LocalInstallableRegistry.getInstance().register(remote.getInstallableName(),
            remote.getInstallableFileName(),
            remote.getVersion(), remoteStream, taskListener);
          result.add(remote);
        }
        catch (Exception e)
        {
          LOG.warning(e.toString());
        }
      }
    }
    finally
    {
      taskListener.taskFinished(task);
    }
    return result;
  }

  private BDaemonSession session = null;
  private boolean initialized = false;

  private static Logger LOG = Logger.getLogger("platform");

  /**
   * Cached moduleItem elements; they are read and written only under moduleElemLock.
   */
  private XElem[] moduleElems = null;
  private final Object moduleElemLock = new Object();

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRemoteModuleList.class);
}
