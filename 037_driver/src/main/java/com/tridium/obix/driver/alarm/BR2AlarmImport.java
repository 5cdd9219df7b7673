package com.tridium.obix.driver.alarm;

import com.tridium.obix.driver.point.BObixPointDeviceExt;
import com.tridium.obix.driver.point.BObixProxyExt;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.control.BControlPoint;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import obix.Obj;

/**
 * BR2AlarmImport is an alarm import that uses a local proxy point
 * as the alarm source when one matches the alarm's href.
 */
public class BR2AlarmImport
  extends BObixAlarmImport
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BR2AlarmImport.class);
  
////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // This import may only sit under a BR2AlarmDeviceExt.
    return (parent instanceof BR2AlarmDeviceExt);
  }
  
////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
  
  /**
   * Set the alarm source to the local control point whose proxy
   * ext matches the alarm href, or to this import if none matches.
   */
  protected void setSource(BAlarmRecord rec, Obj obj)
    throws Exception
  {
    // Defaults to the same name and source as the base import when no point matches.
    BString   alarmSourceName = BString.make(getObixClient().getName() + "-" + getName());
    BOrdList sourceList = asSource();
    
    // determine the relative href of the alarm
    String hrf = getObixClient().getRelativeUri(obj.getHref()).get();

    // get the source object
    BControlPoint pt = getSource(hrf);
    
    // set to source object if not null
    if(pt != null)
    {
      alarmSourceName = BString.make(getObixClient().getName() + "-" + pt.getName());
      // The source is the control point, so the alarm is reported against that
      // point's ord.
      sourceList      = makeSource(pt);
    }
    
    rec.addAlarmFacet("sourceName", alarmSourceName);
    rec.setSource(sourceList);
  }
  
  /**
   * Called only for existing alarms that changed. An ack notification for an alarm already acked
   * locally is not routed, so the stored record is left as is.
   */
  protected boolean shouldRoute(BAlarmRecord existing, BAlarmRecord incoming)
  {
    //existing alarm is acknowledged and incoming alarm has a notifyType of ack
    BString notifyType = (BString)incoming.getAlarmFacet("notifyType");
    //do not route or allow to update alarm
    if(existing.isAcknowledged() && notifyType != null && notifyType.getString().equals("ack_notification"))
      return false;
    
    return true;
  }
  
 /**
  * Find the local control point whose obix proxy ext matches the
  * alarm href.  The href is expected to start with the subscribed
  * href; the three following path elements are replaced with
  * "/obix/config" before comparing.  Returns null if none matches.
  */
  private BControlPoint getSource(String href)
  {
    // nothing to parse
    if(href.indexOf(subscribedHref) != 0)
     return null;
    
    // skip three path elements after the subscribed href
    int ndx = href.indexOf("/", subscribedHref.length());
    
    if(ndx >= 0)
      ndx = href.indexOf("/", ndx + 1);
    
    if(ndx >= 0)
      ndx = href.indexOf("/", ndx + 1);
    
    // remove device info from the href
    if(ndx >= 0)
    {
      BObixPointDeviceExt points = getObixClient().getPoints();
      // For example, with subscribedHref "/obix/alarms", the href "/obix/alarms/a/b/c/points/p1"
      // becomes "/obix/config/c/points/p1".
      href = "/obix/config" + href.substring(ndx);
      
      //get the Points container and iterate over its properties to determine whether we own the point
      SlotCursor sc = points.getProperties();    // for each configuration point
      while (sc.next(BControlPoint.class))
      {
        BControlPoint pt = (BControlPoint)sc.get();
        Object devExt = pt.getProxyExt();
        
        if(devExt instanceof BObixProxyExt)
        {
          BObixProxyExt ext = (BObixProxyExt)devExt;
       
          // datapoint - add one more path element with a null name to be compared with the href
          if((href+"/").startsWith(ext.getHref()))
          {
            return pt;
          }
          
          // proxy point
          if(ext.getHref().startsWith(href))
          {
            return pt;
          }
        }
      }
    }
    
    return null;
  }
}
