package com.tridium.nd.ui.px;

import com.tridium.agent.BILoadablePxView;
import com.tridium.fox.sys.BIFoxProxySpace;
import com.tridium.fox.sys.file.BFileChannel;
import com.tridium.fox.sys.file.BFoxFileSpace;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import com.tridium.nd.file.BNiagaraFileImport;
import com.tridium.nd.util.BSimpleMap;
import com.tridium.nd.virtual.BNiagaraVirtualNetworkExt;
import com.tridium.nv.BINiagaraVirtualPropertySubstitute;
import com.tridium.nv.BNiagaraVirtualComponent;
import com.tridium.nv.BNiagaraVirtualGateway;
import com.tridium.nv.NiagaraVirtualUtil;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.baja.agent.BPxView;
import javax.baja.control.trigger.BTimeTrigger;
import javax.baja.file.BFileSpace;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BIFileStore;
import javax.baja.file.FilePath;
import javax.baja.history.HistoryQuery;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraSlots;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.px.PxDecoder;
import javax.baja.util.BFormat;
import javax.baja.util.BTypeSpec;
import javax.baja.virtual.VirtualPath;

/**
 * BNiagaraVirtualPxView is a {@link com.tridium.nv.BINiagaraVirtualPropertySubstitute} 
 * that allows the virtual gateway to import and display virtual pxView properties.
 *
 */
@NiagaraType(agent = @AgentOn(types = { "baja:PxView" }))
@NiagaraSlots(
    properties = { 
        @NiagaraProperty(name = "icon", type = "baja:Icon", defaultValue = "BIcon.std(\"views/view.png\")", flags = 1),
        @NiagaraProperty(name = "requiredPermissions", type = "baja:Permissions", defaultValue = "BPermissions.operatorRead", flags = 1),
        @NiagaraProperty(name = "media", type = "baja:TypeSpec", defaultValue = "BTypeSpec.make(\"workbench:WbPxMedia\")", facets = @Facet(name = "targetType", value = "BString.make(\"bajaui:PxMedia\")"), flags = 1),
        @NiagaraProperty(name = "pxFile", type = "baja:Ord", defaultValue = "BOrd.NULL", facets = @Facet(name = "targetType", value = "BString.make(\"file:PxFile\")"), flags = 1)
    }
)
public final class BNiagaraVirtualPxView extends BAbstractSubstitutePxView implements BINiagaraVirtualPropertySubstitute, BILoadablePxView
{

////////////////////////////////////////////////////////////////
// Property "icon"
////////////////////////////////////////////////////////////////

 /*
 <property name="icon" type="baja:Icon" 
             default="BIcon.std(&quot;views/view.png&quot;)"
             flags="r" />
 */

/**
 * Slot for the <code>icon</code> property.
 * @see #getIcon
 * @see #setIcon
 */
public static final Property icon = newProperty(1,BIcon.std("views/view.png"),null);

/**
 * Get the <code>icon</code> property.
 * @see #icon
 */
public BIcon getIcon()                  { return (BIcon)get(icon); }

/**
 * Set the <code>icon</code> property.
 * @see #icon
 */
public void setIcon(BIcon v)            { set(icon,v,null); }

////////////////////////////////////////////////////////////////
// Property "requiredPermissions"
////////////////////////////////////////////////////////////////

 /*
 <property name="requiredPermissions" type="baja:Permissions" 
             default="BPermissions.operatorRead"
             flags="r" />
 */

/**
 * Slot for the <code>requiredPermissions</code> property.
 * @see #getRequiredPermissions
 * @see #setRequiredPermissions
 */
public static final Property requiredPermissions = newProperty(1,BPermissions.operatorRead,null);

/**
 * Get the <code>requiredPermissions</code> property.
 * @see #requiredPermissions
 */
public BPermissions getRequiredPermissions()                  { return (BPermissions)get(requiredPermissions); }

/**
 * Set the <code>requiredPermissions</code> property.
 * @see #requiredPermissions
 */
public void setRequiredPermissions(BPermissions v)            { set(requiredPermissions,v,null); }

////////////////////////////////////////////////////////////////
// Property "media"
////////////////////////////////////////////////////////////////

 /*
 <property name="media" type="baja:TypeSpec" 
             default="BTypeSpec.make(&quot;workbench:WbPxMedia&quot;)"
             flags="r">
     <facet name="targetType" value="BString.make(&quot;bajaui:PxMedia&quot;)" />
 </property>
 */

/**
 * Slot for the <code>media</code> property.
 * @see #getMedia
 * @see #setMedia
 */
public static final Property media = newProperty(1,BTypeSpec.make("workbench:WbPxMedia"),BFacets.make("targetType",BString.make("bajaui:PxMedia")));

/**
 * Get the <code>media</code> property.
 * @see #media
 */
public BTypeSpec getMedia()                  { return (BTypeSpec)get(media); }

/**
 * Set the <code>media</code> property.
 * @see #media
 */
public void setMedia(BTypeSpec v)            { set(media,v,null); }

////////////////////////////////////////////////////////////////
// Property "pxFile"
////////////////////////////////////////////////////////////////

 /*
 <property name="pxFile" type="baja:Ord" 
             default="BOrd.NULL"
             flags="r">
     <facet name="targetType" value="BString.make(&quot;file:PxFile&quot;)" />
 </property>
 */

/**
 * Slot for the <code>pxFile</code> property.
 * @see #getPxFile
 * @see #setPxFile
 */
public static final Property pxFile = newProperty(1,BOrd.NULL,BFacets.make("targetType",BString.make("file:PxFile")));

/**
 * Get the <code>pxFile</code> property.
 * @see #pxFile
 */
@Override
public BOrd getPxFile()                  { return (BOrd)get(pxFile); }

/**
 * Set the <code>pxFile</code> property.
 * @see #pxFile
 */
@Override
public void setPxFile(BOrd v)            { set(pxFile,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

@Override
public Type getType() { return TYPE; }

public static final Type TYPE = Sys.loadType(BNiagaraVirtualPxView.class);

/**
 * @return the given facets unchanged.
 * @see com.tridium.nv.BINiagaraVirtualPropertySubstitute#nvFilterFacets
 */
@Override
public BFacets nvFilterFacets(BFacets facets)
{
  return facets;
}

/**
 * Copies the px view properties of the remote value.
 * @see com.tridium.nv.BINiagaraVirtualPropertySubstitute#nvRead
 */
@Override
public void nvRead(BNiagaraVirtualComponent vParent, BValue val, Context cx)
{
  // Values that are not px views leave all four properties unchanged.
  if (val instanceof BPxView)
  {
    BPxView view = (BPxView)val;
    setPxFile(view.getPxFile());
    setRequiredPermissions(view.getRequiredPermissions());
    setMedia(view.getMedia());
    setIcon(view.getIcon());
  }
}

/**
 * @return null; nothing is written back.
 * @see com.tridium.nv.BINiagaraVirtualPropertySubstitute#nvWrite
 */
@Override
public BValue nvWrite(BNiagaraVirtualComponent vParent)
{
  // The substitute is read-only, so no value is sent back to the remote station.
  return null;
}

/**
 * @return true if the local px file is missing, a load is in progress
 *         or the view was reloaded after the given time.
 * @see com.tridium.agent.BILoadablePxView#isPxViewModified
 */
@Override
public boolean isPxViewModified(BAbsTime lastModifiedTime)
{   
   BComponent base = getParentComponent();
   if (!(base instanceof BNiagaraVirtualComponent))
   {
      return false;
   }

   BNiagaraVirtualComponent component = (BNiagaraVirtualComponent)base;
   // A component that is not running is always reported as modified.
   if (!component.isRunning())
   {
      return true;
   }
   
   // fast path if this feature is not enabled
   BNiagaraNetwork network = (BNiagaraNetwork)Sys.getService(BNiagaraNetwork.TYPE);
   // When on-demand import is off, the view never reports changes and nothing is fetched.
   if (!network.getVirtualPolicies().getImportVirtualPxFilesOnDemand())
   {
      return false;
   }

   // While a load runs, the view reports as modified so it is checked again afterwards.
   if (asyncLoadInProgress.get())
   {
      return true;
   }
   
   BNiagaraVirtualGateway gateway = component.getNiagaraVirtualGateway();
   String stationName = gateway.getStationAdapter().getStationName();
   // A null context skips the read permission check. Here the question is only whether the file
   // exists, not whether this user may read it.
   BOrd localFileOrd = convertRemoteToLocalFileOrd(stationName, getPxFile(), false, null);
   
   boolean needsReload = false;
   try 
   {
     BIFile file = (BIFile)localFileOrd.get(base);    
     needsReload = (file == null);
   } 
   catch (Exception e) 
   {
     // ignored - reload        
     needsReload = true;
   }
   
   // The view counts as modified when the local copy is missing or unreadable, or when a reload
   // finished after the caller's timestamp.
   return needsReload || lastModifiedTime.isBefore(lastReload);
}

/**
 * Schedules an asynchronous reload of the remote px file.
 * @see com.tridium.agent.BILoadablePxView#reloadPxView
 */
public void reloadPxView()
{
   
   BComponent base = getParentComponent();
   if (!(base instanceof BNiagaraVirtualComponent))
   {
      return;
   }

   BNiagaraVirtualComponent component = (BNiagaraVirtualComponent)base;
   if (!component.isRunning())
   {
      return;
   }
   
   // fast path if this feature is not enabled
   BNiagaraNetwork network = (BNiagaraNetwork)Sys.getService(BNiagaraNetwork.TYPE);
   if (!network.getVirtualPolicies().getImportVirtualPxFilesOnDemand())
   {
      return;
   }
   
   // getAndSet lets only one reload be queued at a time. The flag is cleared either by the
   // worker's finally block or here when scheduling fails, so it cannot stay set after the attempt
   // ends.
   if (!asyncLoadInProgress.getAndSet(true))
   {
      try
      {
         network.getWorkers().process(new Runnable() 
         {
            @Override
            public void run()
            {
               try 
               {
                  reload();
               }
               finally
               {
                  asyncLoadInProgress.set(false);
               }
            }           
         });         
      }
      catch (Throwable t)
      {
         // could not schedule; record the attempt
         lastReload = BAbsTime.now();
         asyncLoadInProgress.set(false);
      }      
   }
}

@Override
public boolean isPxViewLoading()
{
   return asyncLoadInProgress.get();
}

/**
 * @see com.tridium.nd.ui.px.BAbstractSubstitutePxView#process(
 *      com.tridium.nd.util.BSimpleMap, javax.baja.sys.BComplex, javax.baja.sys.BObject, javax.baja.sys.Context)
 */
@Override
protected void process(BSimpleMap ordRefMap, BComplex comp, BObject base, Context cx) throws Exception
{
   if (base instanceof BNiagaraVirtualComponent)
   {
      // obtain necessary info to convert paths
      BNiagaraVirtualComponent component = (BNiagaraVirtualComponent)base;

      BNiagaraVirtualGateway gateway = component.getNiagaraVirtualGateway();
      BOrd virtualBaseOrd = gateway.getAbsoluteOrd().relativizeToSession();
      String stationName = gateway.getStationAdapter().getStationName();

      // determine ords we need to change
      PxOrdVisitor visitor = new PxOrdVisitor(virtualBaseOrd, stationName, component);
      // Walking the document with the local file system means nested px files are read from their
      // imported copies.
      processPx(comp, BFileSystem.INSTANCE, stationName, visitor, BSimpleMap.DEFAULT, cx);

      // apply the collected ord substitutions
      super.process(BSimpleMap.make(visitor.getOrdMap()), comp, base, cx);
   }
}

/**
 * @see com.tridium.nd.ui.px.BAbstractSubstitutePxView#loadFile(
 *      javax.baja.naming.BOrd, javax.baja.sys.BObject, boolean, javax.baja.sys.Context)
 */
@Override
protected Optional<BIFile> loadFile(BOrd remoteFileOrd, BObject base, boolean isMedia, Context cx)
{
   // add or remove the reload action as needed
   updateReloadAction(getParentComponent());

   if (base instanceof BNiagaraVirtualComponent)
   {
      // obtain necessary info to convert paths
      BNiagaraVirtualComponent component = (BNiagaraVirtualComponent)base;

      BNiagaraVirtualGateway gateway = component.getNiagaraVirtualGateway();
      BNiagaraNetwork network = (BNiagaraNetwork)Sys.getService(BNiagaraNetwork.TYPE);
      // Throwing rather than returning empty makes the view fail to resolve while the feature is
      // off.
      if (!network.getVirtualPolicies().getImportVirtualPxFilesOnDemand())
      {
         // disabled
         throw new UnresolvedException("Virtual PxView support is disabled");
      }
      
      String stationName = gateway.getStationAdapter().getStationName();

      // This call is outside the try, so a failed read permission check for cx propagates to the
      // caller instead of starting a remote import.
      BOrd localFileOrd = convertRemoteToLocalFileOrd(stationName, remoteFileOrd, isMedia, cx);
      try
      {
         // see if we can find file already on the client
         return Optional.of((BIFile)localFileOrd.get(base));         
      }
      catch (Exception e)
      {
         // not available locally - import it from the remote station
         return loadRemoteFile(remoteFileOrd, component, isMedia);
      }
   }
   else
   {
      // not virtual
      return Optional.empty();
   }
}

public void reload()
{
   try
   {
      // If the parent is not a virtual component, the cast throws and the failure is only logged.
      // lastReload is still updated.
      loadRemoteFile(getPxFile(), (BNiagaraVirtualComponent)getParentComponent(), false);
   }
   catch (Exception e)
   {
      getLogger().log(Level.FINE, "Could not reload remote px file", e);
   }
   finally
   {
      // Set even when the reload failed. Callers asking isPxViewModified with an earlier time then
      // see the view as modified and redraw after every attempt.
      lastReload = BAbsTime.now();
   }
}

private Optional<BIFile> loadRemoteFile(BOrd remoteFileOrd, BNiagaraVirtualComponent component, boolean isMedia) 
{   
   BNiagaraVirtualGateway gateway = component.getNiagaraVirtualGateway();
   BNiagaraNetwork network = (BNiagaraNetwork)Sys.getService(BNiagaraNetwork.TYPE);
   if (!network.getVirtualPolicies().getImportVirtualPxFilesOnDemand())
   {
      // disabled
      throw new UnresolvedException("Virtual PxView support is disabled");
   }      
   
   String stationName = gateway.getStationAdapter().getStationName();
   BNiagaraStation station = (BNiagaraStation)network.getNiagaraStation(stationName);
   BOrd localFileOrd = convertRemoteToLocalFileOrd(stationName, remoteFileOrd, isMedia, null);
   
   // The same string must be passed to engageNoRetry and disengage. It combines the gateway path,
   // component path and file ord, so concurrent loads of different files hold separate interests.
   String interest = gateway.toPathString() + component.toPathString() + remoteFileOrd.toString();   
   try
   {
      // engage and obtain file channel
      station.engageNoRetry(interest);
      BFileChannel channel = station.getClientConnection().getChannels().getFileChannel();
      if (channel != null)
      {
         BFoxFileSpace fileSpace = new BFoxFileSpace(channel);
         
         // locate remote file to load
         OrdQuery[] queries = remoteFileOrd.parse();
         // The last query of the ord is taken as the file path. If it is not a FilePath, the cast
         // throws, the Throwable handler logs it, and the method returns empty.
         FilePath filePath = (FilePath)queries[queries.length - 1];
         
         BIFileStore fileStore = fileSpace.findStore(filePath);
         
         // decode px view to extract all non-virtual ords and sub-pxView files
         PxDecoder decoder = new PxDecoder(remoteFileOrd, new BufferedInputStream(fileStore.getInputStream()));
         BWidget root;
         try
         {
            root = decoder.decodeDocument();
         }
         finally
         {
            decoder.close();
         }
         
         // note, decode may fail here for any reason 
         // (permission issues, px file missing, etc.); if so job is complete
            
         // recurse (and to allow inner ords to be changed)
         BOrd virtualBaseOrd = gateway.getAbsoluteOrd().relativizeToSession();
         PxOrdVisitor visitor = new PxOrdVisitor(virtualBaseOrd, stationName, component);         
         processPx(root, fileSpace, stationName, visitor, BSimpleMap.DEFAULT, null);             

         // include this file
         visitor.getOrdFileMap().put(localFileOrd, remoteFileOrd);            

         // now create file import to get files and import them
         //-----------------------------------------------------
         
         // populate file map for file import
         BSimpleMap fileImpMap = BSimpleMap.make(visitor.getOrdFileMap());
         
         // create name for component
         String fileImpName = "niagaraVirtualPx_" 
               + fileOrdToPathString(null, remoteFileOrd);
         // The path part can contain characters that are invalid in a slot name, such as "/" in
         // "niagaraVirtualPx_px/home.px", so the name is escaped.
         if (!SlotPath.isValidName(fileImpName))
         {
            fileImpName = SlotPath.escape(fileImpName);
         }

         // find or create the file import
         BNiagaraFileImport imp = (BNiagaraFileImport)NiagaraVirtualUtil.findInstance(
               station.getFiles(), 
               fileImpName, 
               BNiagaraFileImport.TYPE);
         
         // configure file import
         BNiagaraVirtualNetworkExt virtualPolicies = network.getVirtualPolicies();
         // The import is reconfigured on every load, including one found by findInstance, so
         // changed virtual policies apply to existing imports too.
         imp.set(BNiagaraFileImport.fileOverwritePolicy, virtualPolicies.getPxFileImportOverwritePolicy());
         imp.getExecutionTime().set(BTimeTrigger.triggerMode, virtualPolicies.getPxFileImportExecutionTime());
         imp.set(BNiagaraFileImport.files, fileImpMap);         
         
         // add the file import if it is not already there
         if (station.getFiles().get(fileImpName) == null)
         {
            station.getFiles().add(fileImpName, imp);
         }
         
         // run file import
         imp.doExecute();

         // file now (presumably) exists
         return Optional.of((BIFile)localFileOrd.get(component));
      }
   }
   catch (Throwable t)
   {
      getLogger().log(Level.FINE, "Could not load remote px file for " + component.getNavOrd(), t);
   }
   finally
   {
      // Guards against a station lookup that returned null.
      if (station != null)
      {
         station.disengage(interest);
      }
   }

   // on missing file we have nothing
   return Optional.empty();
}

private static void updateReloadAction(BComponent parent)
{
   // see if we need to add/remove reload action   
   try
   {
      BNiagaraNetwork network = (BNiagaraNetwork)Sys.getService(BNiagaraNetwork.TYPE);
      boolean add = network.getVirtualPolicies().getImportVirtualPxFilesOnDemand();
      BValue val = parent.get("reloadNiagaraVirtualPxViews");
      // Only a slot that holds the reload action is removed, never another value stored under the
      // same name.
      if (!add && (val instanceof BReloadVirtualPxAction))
      {
         parent.remove("reloadNiagaraVirtualPxViews"); 
      }
      else if (add && (val == null))
      {
         Property prop = parent.add(
               "reloadNiagaraVirtualPxViews", 
               new BReloadVirtualPxAction(), 
               128);           
         parent.setDisplayName(prop, BFormat.make(BFormat.getLexiconPattern(
               "niagaraDriver", 
               "virtual.reloadPx.action.displayName", 
               null)), null);
      }
   }
   catch (Exception e)
   {
      // ignored
      LOG.log(Level.FINE, "Error during updateReloadAction", e);
   }
}

private static String fileOrdToPathString(String stationName, BOrd fileOrd)
{
   OrdQuery[] queries = fileOrd.parse();
   FilePath path = (FilePath)queries[queries.length - 1];

   String pathStr = path.getBody();
   // The prefixes are stripped in a fixed order, one character each: "^", then "!", then "/". For
   // example, "^px/home.px" becomes "px/home.px".
   if (pathStr.startsWith("^")) // station directory
   {
      pathStr = pathStr.substring(1, pathStr.length());
   } 
   if (pathStr.startsWith("!")) // local directory
   {
      pathStr = pathStr.substring(1, pathStr.length());
   } 
   if (pathStr.startsWith("/"))
   {
      pathStr = pathStr.substring(1, pathStr.length());
   } 
   // With station "s1", "px/home.px" becomes "/s1/px/home.px", and an empty path becomes "/s1".
   // With no station name the result stays relative, which is how the file import name is built.
   if (stationName != null)
   {
      if (pathStr.length() > 0)
      {
         pathStr = "/" + stationName + "/" + pathStr;
      }
      else
      {
         pathStr = "/" + stationName;
      }
   }
   return pathStr;   
}

private static BOrd convertRemoteToLocalFileOrd(String stationName, BOrd remoteFileOrd, boolean isMedia, Context cx)
{
   BNiagaraVirtualNetworkExt virtualPolicies = ((BNiagaraNetwork)Sys.getService(BNiagaraNetwork.TYPE)).getVirtualPolicies();
   BOrd directoryOrd = isMedia ? 
         virtualPolicies.getVirtualPxFileMediaDirectory(): 
         virtualPolicies.getVirtualPxFileDirectory();
   OrdQuery[] queries = directoryOrd.parse();   
   FilePath path = (FilePath)queries[queries.length - 1];
   // The directory's file body is joined with the station path. For example, a directory body
   // "^virtual" plus "/s1/px/home.px" gives "^virtual/s1/px/home.px". Media files use the separate
   // media directory.
   String pathStr = path.getBody() + fileOrdToPathString(stationName, remoteFileOrd);   
   path = new FilePath(pathStr);

   // The permission check runs only when a context is given. Callers that pass null just compute
   // the location.
   if (cx != null)
   {
      // this will likely throw an exception in an invalid case
      BFileSystem.INSTANCE.checkReadPermission(path, cx);
   }   
   return BOrd.make(path);
}

/**
 * Collects ORD substitutions and referenced remote files while a
 * px document is processed.
 */
final private class PxOrdVisitor implements BAbstractSubstitutePxView.IPxOrdVisitor
{
   PxOrdVisitor(BOrd virtualBaseOrd, String stationName, BComponent component)
   {
      super();
      this.virtualBaseOrd = virtualBaseOrd;
      this.stationName = stationName;
      this.base = component;
   }
  
   @Override
   public boolean handlePreprocessOrd(BComplex clx, Property prop, BOrd ord) throws Exception
   {
      // An ord that already has a mapping, for example from an override, is not handled a second
      // time.
      return ordMap.get(ord) == null;
   }
     
   @Override
   public void handleVirtualOrd(BComplex clx, Property prop, BOrd ord) throws Exception
   {
      try 
      {
        // in case they are in ^!@slot form
        OrdQuery[] queries = ord.normalize().parse();

        // grab last absolute or good enough query
        BOrd newOrd;
        boolean isAbsolute = false;
        List<OrdQuery> slotQueries = new ArrayList<>();
        // Every absolute slot path restarts the collection, so only the slot queries from the last
        // absolute one onward remain. Queries that are not slot paths are dropped.
        for (OrdQuery query : queries)
        {
           if (query instanceof SlotPath)
           {
              if (((SlotPath)query).isAbsolute())
              {
                 // we need to start over
                 isAbsolute = true;
                 slotQueries.clear();
              }
              
              slotQueries.add(query);
           }
        }            
           
        if (slotQueries.isEmpty())
        {
           // nothing to do here
           newOrd = BOrd.NULL;
        }
        else if ((slotQueries.size() == 1) && slotQueries.get(0).getBody().isEmpty())
        {
          // not able to do anything here
          newOrd = BOrd.make(slotQueries.get(0));
        }
        else
        {
          BOrd slotOrd = BOrd.make(slotQueries.toArray(new OrdQuery[slotQueries.size()]));        
          VirtualPath vPath = NiagaraVirtualUtil.fromServerOrdToClientVirtual(
                BOrd.make("slot:/"), 
                slotOrd);

          // Absolute server paths are re-rooted under the gateway's client-side ord.
          if (isAbsolute)
          {
             // append after gateway
             newOrd = BOrd.make(virtualBaseOrd, vPath);         
          }
          else
          {
            // Paths that climb upward stay relative, with their backup steps intact.
            if (vPath.getBackupDepth() > 0)
            {
                newOrd = BOrd.make(vPath);
            }
            else
            {
               // drop the leading separator to keep the path relative
               String virtualPathBody = vPath.getBody().substring(1);
               // A path that reduces to just its separator becomes an empty slot path, which
               // refers to the base itself.
               if (virtualPathBody.isEmpty())
               {
                 newOrd = BOrd.make(new SlotPath(""));
               }
               else
               {
                 newOrd = BOrd.make(new VirtualPath(virtualPathBody));
               }
            }
          }
        }
        ordMap.put(ord, newOrd);           
      }
      catch (Exception e) 
      {
        // do not substitute ord and hope for best
        getLogger().log(Level.FINE, "Niagara Virtual Px View: Could not resolve ORD: " + ord, e);
      } 
   }

   
   // remote hyperlinks will continue to point to remotes
   @Override
   public void handleHyperlinkOrd(BComplex clx, Property prop, BOrd ord) throws Exception
   {
   }

   @Override
   public void handleFileOrd(BComplex clx, Property prop, BOrd ord, OrdQuery[] queries, int queryIndex) throws Exception
   {
      try
      {
         // the remote file query
         BOrd remoteFileOrd = BOrd.make(queries[queryIndex]);
         
         // convert to the local import location
         BOrd newFileOrd = convertRemoteToLocalFileOrd(stationName, remoteFileOrd, true, null);         
         // Only the file query at queryIndex is replaced, with the single query of the local ord.
         // Queries before and after it are kept. This writes into the caller's queries array.
         queries[queryIndex] = newFileOrd.parse()[0];
         
         // make new file ord
         newFileOrd = BOrd.make(queries);
         
         // remember file
         ordFileMap.put(newFileOrd, remoteFileOrd);
         
         // map the original ord to the local one
         if (!ord.equals(newFileOrd))
         {
            ordMap.put(ord, newFileOrd);
         }         
      }
      catch (Exception e)
      {
         getLogger().log(Level.FINE, "Niagara Virtual Px View: Could not resolve File ORD: " + ord, e);
      }
   }

   @Override
   public void handleModuleOrd(BComplex clx, Property prop, BOrd ord, OrdQuery[] queries, int queryIndex) throws Exception
   {
      // module ords are left alone
      try 
      {
         // The result is discarded. Resolving only checks the ord and logs a failure, and a module
         // ord is never substituted.
         ord.resolve();
      }
      catch (Exception e)
      {
         // nothing to do here - leave it alone
         getLogger().log(Level.FINE, "Niagara Virtual Px View: Could not resolve module ORD: " + ord, e);         
      }
   }

   @Override
   public void handleHistoryOrd(BComplex clx, Property prop, BOrd ord, OrdQuery[] queries, int queryIndex) throws Exception
   {
      try 
      {
         // Resolving first means a history ord that cannot be resolved from the component throws
         // and is left unchanged.
         ord.resolve(base);
         
         // grab the history path query
         HistoryQuery query = (HistoryQuery)queries[queryIndex];
         // Only histories addressed with device "^" are rewritten, to the "@" form with the same
         // history name. Others keep their device name.
         if (query.getDeviceName().equals("^"))
         {
           // change to a clean history path element
           queries[queryIndex] = new HistoryQuery("@" + query.getHistoryName());
           BOrd newHistoryOrd = BOrd.make(queries);
           if (!ord.equals(newHistoryOrd))
           {
              ordMap.put(ord, newHistoryOrd);
           }
         }
      }
      catch (Exception e)
      {
         // do not substitute ord and hope for best
         getLogger().log(Level.FINE, "Niagara Virtual Px View: Could not resolve history ORD: " + ord, e);
      }
   }

   @Override
   public void handleUnknownOrd(BComplex clx, Property prop, BOrd ord) throws Exception
   {
      // unknown ords are not substituted
      getLogger().log(Level.FINE, "Niagara Virtual Px View: ORD not supported: " + ord);
   }

   @Override
   public void handleOverrideOrd(BComplex clx, Property prop, BOrd ord, BOrd overrideOrd) throws Exception
   {
      // The first mapping recorded for an ord wins. An override never replaces an earlier
      // substitution.
      if (ordMap.get(ord) == null)
      {
         ordMap.put(ord, overrideOrd);
      }
   }

   /**
    * Decodes the px file at the given ord, relative to the given base.
    * @param pxFileOrd
    * @param base
    * @param stationName
    * @param cx
    * @return the root widget of the decoded document
    * @throws Exception
    */
   @Override
   public BWidget decodePxFileFromOrd(BOrd pxFileOrd, BObject base, String stationName, Context cx) throws Exception
   {
      PxDecoder decoder = null;
      // A file space that is not a fox proxy space is the local file system. There the remote ord
      // must first be mapped to its imported location. A fox proxy space reads the remote path
      // directly.
      if (base.getType().is(BFileSpace.TYPE))
      {
         if (!base.getType().is(BIFoxProxySpace.TYPE))
         {
            pxFileOrd = convertRemoteToLocalFileOrd(stationName, pxFileOrd, false, cx); 
         }
         
         BFileSpace fileSpace = (BFileSpace)base;
         
         // The path follows space separator
         OrdQuery[] queries = pxFileOrd.parse();
         FilePath filePath = (FilePath)queries[queries.length - 1];
         
         BIFileStore fileStore = fileSpace.findStore(filePath);
         decoder = new PxDecoder(pxFileOrd, new BufferedInputStream(fileStore.getInputStream()));
      }
      else
      {
         // When the base is not a file space, the ord is resolved against it and must lead to a
         // BIFile.
         BIFile sourcePxFile = (BIFile)pxFileOrd.get(base);
         decoder = new PxDecoder(sourcePxFile);
      }
      
      try
      {
         return decoder.decodeDocument();
      }
      finally
      {
         decoder.close();
      }
   }
   
   private Map<BOrd, BOrd> getOrdMap()
   {
      return ordMap;
   }
   
   private Map<BOrd, BOrd> getOrdFileMap()
   {
      return ordFileMap;
   }

   /**
    * Mapping of outbound ORDs (ports, properties, slots, etc).
    */
   private Map<BOrd, BOrd> ordMap = new LinkedHashMap<>();

   
   /**
    * Helper field for remote files referenced during process. 
    * Not actual file but ords that lead to them.
    */
   private Map<BOrd, BOrd> ordFileMap = new LinkedHashMap<>();
   
   /**
    * Base ord query path which points to where station: gateway 
    * exists client side.  
    */
   private BOrd virtualBaseOrd;
  
   /**
    * Name of the station for the gateway.
    */
   private String stationName;
   
   /**
    * Underlying component for this PxView.
    */
   private BComponent base;
}

private BAbsTime lastReload = BAbsTime.DEFAULT;
private AtomicBoolean asyncLoadInProgress = new AtomicBoolean(false);  

}
