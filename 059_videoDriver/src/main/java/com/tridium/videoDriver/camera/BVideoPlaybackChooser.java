package com.tridium.videoDriver.camera;

import java.util.Hashtable;
import java.util.ListIterator;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.util.Array;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BServiceContainer;

/**
 * <p>Component that collects the ords of the video cameras in the station
 * and remembers the camera most recently viewed.</p>
 */
public class BVideoPlaybackChooser
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoPlaybackChooser.class);

  /**
   * The most recent camera selected.
   */
  public static final Property mostRecentCameraViewed = newProperty(0, BOrd.NULL, null);
  public BOrd getMostRecentCameraViewed() { return (BOrd)get(mostRecentCameraViewed); }
  public void setMostRecentCameraViewed(BOrd v) { set(mostRecentCameraViewed, v, null); }
  
  /**
   * <p>The ords of video cameras which should be left out of the
   * all cameras list.</p>
   */
  public static final Property excludeCameras = newProperty(0, BOrdList.NULL,
      BFacets.make("multiLine", BBoolean.TRUE));
  public BOrdList getExcludeCameras() { return (BOrdList)get(excludeCameras); }
  public void setExcludeCameras(BOrdList v) { set(excludeCameras, v, null); }
  
  
  /**
   * Invoking this action runs doGetAllCameras, which walks the whole station each time.
   * getAllCamerasUsingCache avoids repeating that walk.
   */
  public static final Action getAllCameras = newAction(2048, null);
  /**
   * <p>This gets all the camera ords in this station except ones that
   * are in the excludeCameras property.</p>
   */
  public BOrdList getAllCameras() { return (BOrdList)invoke(getAllCameras, null, null); }

  /**
   * Lock for cachedCameras and cachedCamerasTime. In this class those two fields are only read or
   * written while holding it.
   */
  protected Object gettingCachedCameres = new Object();
  protected BOrdList cachedCameras = null;
  protected long cachedCamerasTime = 0;

  /**
   * <p>Get all camera ords for this station, using a cached list
   * that is at most 30 seconds old.
   * </p>
   * 
   */
  public BOrdList getAllCamerasUsingCache()
  {
    // protect against simultanous calls.
    synchronized (gettingCachedCameres)
    {
      // if cached cameras is null or cache is more than 30 seconds old, 
      // then generate the list of cameras
      if (cachedCameras == null || ((Clock.ticks() - cachedCamerasTime) > 30000))
      {
        // The station walk runs while the lock is held, so concurrent callers wait for this one
        // list rather than each walking the station.
        cachedCameras = getAllCameras();
        // The time is taken after the walk, so the 30 second window starts when the list is
        // complete. For example, a list finished at tick 100000 is reused until ticks exceed
        // 130000.
        cachedCamerasTime = Clock.ticks();
        
        return cachedCameras;
      }
      else
        // cache is not null and less than 30 seconds old. Return it.
        return cachedCameras;
    }
  }
  
  /**
   * Fox RPC with read permission. The argument is ignored and the cached list is returned.
   */
  @NiagaraRpc(transports = @Transport(type= TransportType.fox), permissions="r")
  public BOrdList getAllCamerasUsingCacheRPC(Object ignore, Context ctx)
  {
    return getAllCamerasUsingCache();
  }

  /**
   * Get the ords of all cameras in the station, leaving out the ones
   * listed in the excludeCameras property.
   */
  public BOrdList doGetAllCameras()
  {
    // First just get all cameras from the base of this station.    
    Array videoCamerasArray = new Array(BIVideoCamera.class);
    // A null root makes the walk start at the station.
    getVideoCameras(null, videoCamerasArray);

    ListIterator i = videoCamerasArray.iterator();
    Array videoCameraOrdsDynamicArray = new Array(BOrd.class);
    
    // Resolve the ords of the cameras to exclude into a table
    // which can be looked up efficiently below.
    BOrdList excludeList = getExcludeCameras();
    // Keys are the resolved objects, so the check below compares camera objects, not ord text.
    Hashtable excludeTable = new Hashtable();

    for (int excludeI = 0; excludeI < excludeList.size(); excludeI++)
    {
      BOrd videoCameraOrdToExclude = excludeList.get(excludeI);

      // A bad entry is skipped and the remaining entries are still checked.
      try
      {
        BObject videoCameraObjectToExclude = videoCameraOrdToExclude.get(this);
        excludeTable.put(videoCameraObjectToExclude, videoCameraObjectToExclude);
      }
      catch (Exception ex)
      {
        // ords which can't be resolved are ignored.
      }
    }

    while (i.hasNext())
    {
      BIVideoCamera videoCamera = (BIVideoCamera)i.next();
      // Cameras that are not BComponents are dropped, because the parent slot flags and the slot
      // path ord below need a component.
      if (!excludeTable.containsKey(videoCamera) && videoCamera instanceof BComponent)
      {
        // skip cameras whose slot in the parent carries flag 4.
        BComponent parent = (BComponent)((BComponent)videoCamera).getParent();
        parent.lease();
        int nFlags = parent.getFlags(parent.getSlot(((BComponent)videoCamera).getName()));

        if ((nFlags & 4) == 0)
        {
          BOrd slotPathOrd = ((BComponent)videoCamera).getSlotPathOrd();
          videoCameraOrdsDynamicArray.add(slotPathOrd);
        }
      }
    }

    // trim the array
    BOrd[] videoCameraOrds = (BOrd[])videoCameraOrdsDynamicArray.trim();

    // If every camera is excluded or none are found, this is an empty list.
    return BOrdList.make(videoCameraOrds);
  }

  /**
   * Get all videoCameras in the station and places them into the videoCamerasArray ignoring any
   * hierarchy of the cameras.
   */
  protected void getVideoCameras(BComponent root, Array videoCamerasArray)
  {
    if (root == null)
      root = (BComponent)Sys.getStation();
    
    // Don't search inside service containers.
    if (root instanceof BServiceContainer)
      return;

    // Get all the video cameras that exist under this drop.
    BIVideoCamera[] videoCameras = root.getChildren(BIVideoCamera.class);
    // getChildren returns direct children only. Deeper cameras are found by the recursion below,
    // which also searches inside cameras that are components.
    if (videoCameras != null && videoCameras.length > 0)
      videoCamerasArray.addAll(videoCameras);

    // Recurse through all components under this looking for cameras.
    BComponent [] childComponents = root.getChildren(BComponent.class);
    if (childComponents != null && childComponents.length > 0)
    {
      for (int i = 0; i < childComponents.length; i++)
        getVideoCameras(childComponents[i], videoCamerasArray);
    }
  }


  /**
   * Fox RPC with write permission. obj must be a BOrd, or the cast throws ClassCastException.
   */
  @NiagaraRpc( transports = @Transport(type=TransportType.fox), permissions="w" )
  public void setMostRecentViewedRpc(Object obj, Context ctx)
  {
    setMostRecentCameraViewed((BOrd) obj);
  }
  
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.make("module://videoDriver/icons/playback.png");
}
