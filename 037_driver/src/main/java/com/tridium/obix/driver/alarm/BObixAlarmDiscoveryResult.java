package com.tridium.obix.driver.alarm;

import java.util.Vector;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A node of an alarm discovery tree. kids holds either nested results or BString refs that the job
 * fetches on demand.
 */
public class BObixAlarmDiscoveryResult
  extends BComponent
{

  public static final Property obixName = newProperty(0, "", null);

    /*- 
   * Get the obixName property.
   * @see #obixName
   */
  public String getObixName() { return getString(obixName); }

    /*- 
   * Set the obixName property.
   * @see #obixName
   */
  public void setObixName(String v) { setString(obixName, v, null); }

    public static final Property href = newProperty(0, "", null);

      /*- 
     * Get the href property.
     * @see #href
     */
    public String getHref() { return getString(href); }

      /*- 
     * Set the href property.
     * @see #href
     */
    public void setHref(String v) { setString(href, v, null); }

    public static final Property feed = newProperty(0, "", null);

      /*- 
     * Get the feed property.
     * @see #feed
     */
    public String getFeed() { return getString(feed); }

      /*- 
     * Set the feed property.
     * @see #feed
     */
    public void setFeed(String v) { setString(feed, v, null); }

    public static final Property kids = newProperty(0, new BComponent(), null);

      /*- 
     * Get the kids property.
     * @see #kids
     */
    public BComponent getKids() { return (BComponent)get(kids); }

      /*- 
     * Set the kids property.
     * @see #kids
     */
    public void setKids(BComponent v) { set(kids, v, null); }

  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixAlarmDiscoveryResult.class);
     

    /**
     * Return true if this result is an alarm feed.
     */
    public boolean isAlarmFeed() { return !getFeed().equals(""); }

   /**
    * Get the children.
    */
   public BObixAlarmDiscoveryResult[] getChildren(BObixAlarmDiscoveryJob job) {

    // Children are built once and cached. Later changes to kids, or a different job, have no
    // effect.
    if (children != null) return children;

    BComponent kids = getKids();

    int len = kids.getSlotCount();
    Vector list = new Vector(len);
    SlotCursor cursor = kids.getProperties();

    for (int i=0; i<len; ++i) {
      cursor.next();
      BObixAlarmDiscoveryResult res;
      // A BString child is a reference resolved through the job. A null fetch result is dropped
      // from the children.
      if (cursor.get() instanceof BString) {
        res = job.fetch((BString)cursor.get());
      }
      else {
        res = (BObixAlarmDiscoveryResult)cursor.get();
      }
      if (res != null) {
        list.addElement(res);
        // A child with an empty obixName takes its slot name, so every child has a display name.
        if (res.getObixName().equals(""))
          res.setObixName(SlotPath.unescape(cursor.slot().getName()));
      }
    }
    children = new BObixAlarmDiscoveryResult[list.size()];
    list.copyInto(children);
    return children;
  }

    ////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private BObixAlarmDiscoveryResult[] children = null;
    
}
