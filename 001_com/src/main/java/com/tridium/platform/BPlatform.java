/*
 * Loads the platform service container from defaults/platform.bog under the Niagara home and adds
 * it to the station's services. It then adds every registered concrete platform service type that
 * is missing, valid for this platform and licensed, removes platJennic services, and calls fw on
 * each remaining service. The other methods delegate to the system platform service, which is
 * cached in the sys field and looked up again by sys(). Each catches ServiceNotFoundException and
 * returns a fixed fallback. poll() stores CPU and memory readings in fields, so the getters report
 * values from the most recent poll.
 */
package com.tridium.platform;

import com.tridium.nre.platform.PlatformUtil;
import com.tridium.nre.security.NiagaraBasicPermission;
import com.tridium.platform.daemon.LocalSessionUtil;
import com.tridium.platform.daemon.message.ReportStatusMessage;
import com.tridium.platform.tcpip.BTcpIpPlatformService;
import com.tridium.sys.BIPlatform;
import com.tridium.sys.Nre;
import com.tridium.sys.module.ModuleManager;
import com.tridium.sys.module.NModule;
import com.tridium.sys.resource.ResourceReport;
import com.tridium.sys.service.ServiceManager;

import java.io.File;
import java.net.ConnectException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.io.ValueDocDecoder;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.license.LicenseDatabaseException;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.nre.util.DefaultFileCopy;
import javax.baja.registry.TypeInfo;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.ModuleNotFoundException;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;
import javax.baja.util.BServiceContainer;
import javax.baja.xml.XException;

/**
 * BPlatform hosts all the platform services for a platform.
 *
 */
public class BPlatform extends BObject
  implements BIPlatform
{
  public Type getType() { return TYPE; }

  /**
   * Initialize platform services.
   */
  public void initPlatform()
    throws Exception
  {
    // The INIT_PLATFORM permission is checked only when a security manager is installed; without
    // one, any caller may initialize.
    final NiagaraBasicPermission initPlatformPermission = new NiagaraBasicPermission("INIT_PLATFORM");
    final SecurityManager sm = System.getSecurityManager();
    if(sm != null)
    {
      sm.checkPermission(initPlatformPermission);
    }

    // Resolves the bog file with privileges, possibly promoting the working file or copying the
    // default first; its runtime failures propagate from here unchanged.
    File platformFile = AccessController.doPrivileged(new LoadPlatformBogPrivilegedAction());

    // File.length also returns 0 for a file that does not exist, so this rejects a missing file as
    // well as an empty one, before decoding starts.
    if (platformFile.length() == 0)
    {
      throw new BajaRuntimeException("!defaults/platform.bog file is empty, can not load platform");
    }

    ValueDocDecoder bogDecoder = new ValueDocDecoder(platformFile);
    // install the platform type resolver
    bogDecoder.setTypeResolver(typeResolver);

    // Assumes the document's root is a BPlatformServiceContainer; any other root type fails here
    // with a ClassCastException.
    BPlatformServiceContainer platformContainer = (BPlatformServiceContainer)bogDecoder.decodeDocument();

    // clear handles before adding the container to the station
    platformContainer.clearHandles();

    BServiceContainer container;

    // A registered BServiceContainer service takes precedence; the station's own services slot is
    // used only when that lookup throws.
    try
    {
      // use container if available
      container = (BServiceContainer)Sys.getService(BServiceContainer.TYPE);
    }
    catch(ServiceNotFoundException snfe)
    {
      // use the station's container
      container = Sys.getStation().getServices();
    }
    container.add("PlatformServices", platformContainer, 3);

    // Every concrete subtype of BPlatformService in the registry is a candidate, whether or not
    // the bog mentions it.
    TypeInfo[] typeInfos = Sys.getRegistry().getConcreteTypes(BPlatformService.TYPE.getTypeInfo());
    BPlatformService[] svcs = (BPlatformService[])platformContainer.getChildren(BPlatformService.class);

    // For each candidate type, the inner loop sets exists if any decoded child has exactly that
    // type, so services already saved in the bog are never duplicated.
    for(int i=0; i<typeInfos.length; ++i)
    {
      TypeInfo _typeInfo = typeInfos[i];
      boolean exists = false;
      for(int j=0; j<svcs.length; ++j)
      {
        if(svcs[j].getType().getTypeInfo().equals(_typeInfo)) exists = true;
      }
      if(!exists)
      {
        // A throwaway instance is created only to ask isValidPlatform and the license questions;
        // it is discarded if the platform check fails.
        BPlatformService srvc = (BPlatformService)_typeInfo.getInstance();
        if(srvc.isValidPlatform())
        {
          String feature = srvc.getLicenseFeature();
          String vendor = srvc.getLicenseVendor();
          // A null feature means the service needs no license and is added directly.
          if(feature != null)
          {
            try
            {
              Sys.getLicenseManager().checkFeature(vendor, feature);
              // no exception, so we have the feature
            }
            catch(FeatureNotLicensedException noLicExp)
            {
              // The warning is logged only on embedded platforms; elsewhere an unlicensed service
              // is skipped without a message.
              if(AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> PlatformUtil.getPlatformProvider().isEmbedded()))
              {
                log.warning("Platform Service " + srvc + " will not be added, feature \"" + feature + "\" is not licensed");
              }
              continue;
            }
            catch(LicenseDatabaseException dbExp)
            {
              // can't check for a feature, so don't add the service
              continue;
            }
          }

          // The slot is named after the type name and uses the flags the service itself reports.
          platformContainer.add(_typeInfo.getTypeName(), srvc, srvc.getSlotFlags());
        }
      }
    }

    // Reread so the list covers both decoded and newly added services.
    svcs = (BPlatformService[])platformContainer.getChildren(BPlatformService.class);

    // clear all references to the obsolete jennic impl
    try
    {
      // If the module or the class cannot be loaded, the whole removal step is skipped and no
      // service is removed.
      BModule platJennicModule = Sys.loadModule("platJennic");
      Class<?> jennicService = platJennicModule.loadClass("com.tridium.platJennic.BJennicPlatformService");

      for(int i=0; i<svcs.length; ++i)
      {
        if(svcs[i] != null && jennicService.isInstance(svcs[i]))
        {
          log.warning("Removing platform service " + svcs[i] + ", service is obsolete");
          platformContainer.remove(svcs[i]);
          // The array is not reread after removal, so the entry is nulled to keep the callback
          // loop below from touching the removed service.
          svcs[i] = null;
        }
      }
    }
    catch(ClassNotFoundException | ModuleNotFoundException e)
    {
      // no action needed
    }

    // framework callback on each remaining service
    for(int i=0; i<svcs.length; ++i)
    {
      BPlatformService svc = svcs[i];
      if(svc != null) // this gets set to null by the above call for removing obselete jennic services
      {
        // Each service receives the outer services container, not platformContainer, as the
        // argument after the code.
        svc.fw(1001,
                    container,
                    null,
                    null,
                    null);
      }
    }

    // If no system platform service was added, ServiceNotFoundException propagates out of
    // initPlatform.
    sys = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
  }

  private class LoadPlatformBogPrivilegedAction implements PrivilegedExceptionAction<File>
  {
    public File run()
      throws Exception
    {
      // look in niagara_home for platform.bog
      File platformFile = new File(Sys.getNiagaraHome(), ("defaults" + File.separator + "platform.bog"));
      // Lookup order is platform.bog, then platform.bog.working, then a copied default.
      // doSavePlatformServiceProperties writes the working file before renaming it, so a working
      // file without platform.bog is promoted here.
      if(!platformFile.exists())
      {
        // use working file if it's available
        File working = new File(Sys.getNiagaraHome(), ("defaults" + File.separator + "platform.bog.working"));
        if(working.exists())
        {
          if(!working.renameTo(platformFile))
          {
            throw new BajaRuntimeException("Failed to rename working platform.bog, can not load platform");
          }
        }
        else
        {
          // not found so copy the default version
          try
          {
            // Any exception from the copy is reported as a missing file. A copy that leaves no
            // content is caught by the length check in initPlatform.
            DefaultFileCopy.copyFile("platform.bog");
          }
          catch(Exception e)
          {
            throw new BajaRuntimeException("!defaults/platform.bog file does not exist, can not load platform");
          }
        }
      }
      return platformFile;
    }
  }

  /**
   * Access and keep a reference to the system platform service,
   * looking it up again if it is not resolved or no longer has a parent.
   *
   * @return BSystemPlatformService
   */
  public BSystemPlatformService sys()
  {
    // The cached reference is replaced when it was never set or has been detached from its parent.
    // Otherwise no lookup happens.
    if (sys == null || sys.getParent() == null)
      sys = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
    return sys;
  }

  public void stationStarted()
  {
    // Requires initPlatform to have registered the container; otherwise Sys.getService throws
    // here.
    BPlatformServiceContainer container = (BPlatformServiceContainer)Sys.getService(BPlatformServiceContainer.TYPE);
    BPlatformService[] svcs = (BPlatformService[])container.getChildren(BPlatformService.class);
    for(int i=0; i<svcs.length; ++i)
    {
      BPlatformService svc = svcs[i];
      // Failures are only printed, so one service's error does not stop the remaining services
      // from being notified or having their flags adjusted.
      try
      {
        svc.doStationStarted(Sys.getStation());
      }
      catch(Throwable t)
      {
        t.printStackTrace();
      }

      if (svc instanceof BTcpIpPlatformService)
      {
        Property prop = svc.getPropertyInParent();
        // Clears bit 4 of the slot's flags and keeps the others; for example flags 5 become 1, and
        // flags 4 become 0. Only the TCP/IP and system services get this change.
        container.setFlags(prop, container.getFlags(prop) & (~4));
      }
      else if (svc instanceof BSystemPlatformService)
      {
        Property prop = svc.getPropertyInParent();
        container.setFlags(prop, container.getFlags(prop) & (~4));
      }
    }

  }

  // Station save methods
  public boolean isStationAutoSaveEnabled()
  {
    try
    {
      BSystemPlatformService sys = sys();
      return sys.getIsStationAutoSaveEnabled();
    }
    catch(ServiceNotFoundException snfe)
    {
      // With no system platform service, auto-save is reported as enabled.
      return true;
    }
  }
  public long getStationAutoSaveFrequency()
  {
    try
    {
      BSystemPlatformService sys = sys();
      return sys.getStationAutoSaveFrequency().getMillis();
    }
    catch(ServiceNotFoundException snfe)
    {
      // Fallback frequency of 3,600,000 ms, which is one hour.
      return 3600000L;
    }
  }

  /**
   * @return the number of versions of a station save file to maintain
   */
  public int getStationSaveBackupCount()
  {
    try
    {
      final BSystemPlatformService sys = sys();
      return sys.getStationSaveBackupCount();
    }
    catch(ServiceNotFoundException snfe)
    {
      // Fallback of three backup versions when the service is absent.
      return 3;
    }
  }

  public void poll()
  {
    try
    {
      BSystemPlatformService svc = sys();
      // Makes sure the service's properties are loaded before the poll action reads them.
      svc.checkPropertiesLoaded();
      // invoke the poll action with the resource-only facets
      svc.invoke(BSystemPlatformService.poll, null, sysFacets);
      // if negative then use 0
      int usage = svc.getCurrentCpuUsage();
      // For example, a reported usage of -1 is stored as 0, and 42 is stored as 42.
      if (usage < 0)
        cpuUsage = 0;
      else
        cpuUsage = usage;
      // if total physical memory is not supported, set 0
      int tot = svc.getTotalPhysicalMemory();
      // For example, a total of 1024 with 256 free gives memoryUsage 768. A negative free value
      // gives 0.
      if (tot > 0)
      {
        totalMemory = tot;
        int free = svc.getFreePhysicalMemory();
        if (free >= 0)
          memoryUsage = totalMemory - free;
        else
          memoryUsage = 0;
      }
      else
      {
        totalMemory = 0;
      }
    }
    catch(ServiceNotFoundException snfe)
    {
      // A missing service zeroes all three readings.
      memoryUsage = 0;
      totalMemory = 0;
      cpuUsage = 0;
    }
  }

  public int getMemoryUsage()
  {
    return memoryUsage;
  }

  public int getTotalMemory()
  {
    return totalMemory;
  }

  public int getCpuUsage()
  {
    return cpuUsage;
  }

  public String checkForStationFault()
  {
    try
    {
      // The system service's fault takes precedence; the data recovery service is consulted only
      // when the system service reports none.
      String stationFault = sys().checkForStationFault();
      if (stationFault != null)
      {
        return stationFault;
      }
      // The service manager is obtained with privileges, and a missing active data recovery
      // service means no fault.
      if (AccessController.doPrivileged((PrivilegedAction<ServiceManager>)Nre::getServiceManager).getActiveDataRecoveryService() == null)
      {
        // no data recovery service available
        return null;
      }

      String drsFault = AccessController.doPrivileged((PrivilegedAction<ServiceManager>)Nre::getServiceManager).getActiveDataRecoveryService().checkForStationFault();
      if (drsFault == null)
      {
        // No fault, proceed normally
        return null;
      }
      // DRS fault
      return drsFault;
    }
    catch(ServiceNotFoundException e1)
    {
      // A missing system service is treated as no fault.
      return null;
    }
  }

  public void queryResources(ResourceReport rr)
  {
    try
    {
      // Fills the report only when the system service exists; otherwise rr is left unchanged.
      sys().queryResources(rr);
    }
    catch(ServiceNotFoundException e)
    {
      // ignore
    }
  }

  /**
   * Method to update the local session with the supplied key/value pairs
   */
  @Override
  public void reportSummaryFields(final String[] keys, final String[] values)
  {
    // The report is sent only when a local daemon is available. Connection and authentication
    // failures drop it without a retry.
    if(LocalSessionUtil.localDaemonIsAvailable())
    {
      try
      {
        LocalSessionUtil.getLocalSession().sendMessage(new ReportStatusMessage(keys, values));
      }
      catch(ConnectException | AuthenticationException e)
      {
        // ignore
      }
    }
  }

  /**
   * Reset this VMs connection to the local session
   */
  public void resetLocalDaemonSession()
  {
    LocalSessionUtil.resetLocalSession();
  }

  /**
   * Start platform watch-dog
   */
  public void startEngineWatchdog()
  {
    try
    {
      sys().startEngineWatchdog();
    }
    catch(ServiceNotFoundException e)
    {
      // ignore
    }
  }

  /**
   * PlatformTypeResolver.
   */
  private final static class PlatformTypeResolver
    extends ValueDocDecoder.BogTypeResolver
  {

    /**
     * Resolves a bog module attribute to the first loaded part and records the key under that
     * part's module name, so newInstance can map type prefixes back to modules.
     */
    public BModule loadModule(ValueDocDecoder decoder,
                              BComplex  parent,
                              String    propName,
                              String    moduleStr,
                              String    typeStr)
    {
      try
      {
        // module attribute is of the form key=name
        int equals = moduleStr.indexOf('=');
        // For example, "k=platX" gives key "k" and name "platX". Without '=', indexOf returns -1,
        // substring throws, and the general catch turns that into an XException.
        String key = moduleStr.substring(0, equals).trim();
        String name = moduleStr.substring(equals+1).trim();

        if (moduleStr.equals("platJennic=platJennic"))
        {
          // never load this obsolete module
          log.warning("Ignoring platJennic based type '" + typeStr + "' in platform.bog.");
          // Returning null here and on a missing module lets decoding continue without that
          // module's types.
          return null;
        }

        NModule[] modules = AccessController.doPrivileged((PrivilegedAction<ModuleManager>)Nre::getModuleManager).loadModuleParts(name);
        if (modules.length <= 0) return null;
        // Registers all parts of the module with the decoder, which newInstance later searches per
        // runtime profile.
        this.updateModuleMap(decoder, modules);
        this.getModuleNameMap(decoder).put(key, modules[0].getModuleName());
        return modules[0].bmodule();
      }
      catch(ModuleNotFoundException mnfe)
      {
        log.warning("Ignoring platform service '" + typeStr +
                        "' in platform.bog, required module not found!");
        return null;
      }
      catch(Exception e)
      {
        throw new XException("Invalid module attribute '" + moduleStr + "'");
      }
    }

    /**
     * Creates the value for a typespec of the form "key:Name", using the key-to-module map filled
     * by loadModule for the same decoder.
     */
    public BValue newInstance(ValueDocDecoder decoder,
                              BComplex        parent,
                              String          propName,
                              Property        prop,
                              String          typeStr)
    {
      // A null typespec falls back to the property's default value, or to null with a warning when
      // there is no property.
      if (typeStr == null)
      {
        // this should only happen for frozen properties
        if (prop != null)
        {
          return prop.getDefaultValue();
        }
        else
        {
          log.warning("Missing frozen property: " + propName);
          return null;
        }
      }

      try
      {
        // get typespec
        int x = typeStr.indexOf(':');
        // Rejects a typespec with no colon (x is -1) or an empty key (x is 0), such as ":Name".
        if (x <= 0)
        {
          log.warning("Invalid typespec '" + typeStr + "'");
          return null;
        }
        String tkey = typeStr.substring(0, x);
        String tname = typeStr.substring(x+1);

        // map to module
        String moduleName = (String)this.getModuleNameMap(decoder).get(tkey);
        // An unknown key or a module with no recorded parts yields null silently, so that element
        // is skipped.
        if (moduleName == null) return null;

        Map<RuntimeProfile, NModule> runtimeProfileNModuleMap = (Map)getModuleMap(decoder).get(moduleName);
        if (runtimeProfileNModuleMap == null) return null;

        // The first part, in map iteration order, that declares the type supplies the instance. If
        // no part declares it, the method falls through to null.
        for(NModule module: runtimeProfileNModuleMap.values())
        {
          if (!module.hasType(tname))
            continue;
          return (BValue)module.getType(tname).getInstance();
        }
      }
      catch(XException e)
      {
        // XException is rethrown so malformed documents still fail. Other errors are logged and
        // give null.
        throw e;
      }
      catch(TypeNotFoundException e)
      {
        log.warning("Type \"" + e.getMessage() + "\" not found: " + propName);
      }
      catch(Throwable e)
      {
        log.log(Level.WARNING, "Cannot instantiate type '" + typeStr + "'", e);
      }

      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  final static BFacets sysFacets = BFacets.make(new String[] {"resourceOnly"}, new BBoolean[] {BBoolean.TRUE});

  /**
   * One resolver is shared; its per-document state is kept through the decoder passed to each
   * call.
   */
  private final static PlatformTypeResolver typeResolver = new PlatformTypeResolver();
  public final static Type TYPE = Sys.loadType(BPlatform.class);

  public static Logger log = Logger.getLogger("platform");

  /**
   * Written only by poll() and read by the getters, so the getters return 0 until the first poll.
   */
  private int memoryUsage = 0;
  private int totalMemory = 0;
  private int cpuUsage    = 0;

  /**
   * Cached reference refreshed by sys(), and set directly at the end of initPlatform.
   */
  private BSystemPlatformService sys;
}
