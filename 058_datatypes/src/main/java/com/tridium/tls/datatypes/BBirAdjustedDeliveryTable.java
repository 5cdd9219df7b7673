/*
 * Holds adjusted-delivery entries as the component's only legal children and returns them either
 * in child order or ordered by start time. getSortedCopy keys each entry by its start millis minus
 * TlsConstants.VR_DT_REFERENCE in a Hashtable, then sorts the keys with the entries carried
 * alongside.
 */
package com.tridium.tls.datatypes;

import com.tridium.tls.TlsConstants;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBirAdjustedDeliveryTable extends BComponent {

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBirAdjustedDeliveryTable.class);
  
  public boolean isChildLegal(BComponent child) 
  {
    if (child instanceof BBirAdjustedDeliveryEntry) return true;
    return false;
  }

  public void started() throws Exception 
  {
    super.started();
  }

  public void stopped() throws Exception 
  {
    super.stopped();
  }


  public synchronized BBirAdjustedDeliveryEntry[] getEntries() 
  {
    return getChildren(BBirAdjustedDeliveryEntry.class);
  }
  
  /**
   * Orders entries by a key derived from their start time. With fewer than two entries, the
   * getEntries array is returned unchanged. The result can be null.
   */
  public BBirAdjustedDeliveryEntry[] getSortedCopy() 
  {
    BBirAdjustedDeliveryEntry currentCopy[] = getEntries();
    if (currentCopy != null && currentCopy.length >= 2)
    {
      BAbsTime dt;
      long tmp;
      Hashtable ht = new Hashtable(currentCopy.length*2);
      for (int i=0; i<currentCopy.length; i++)
      {
        dt = currentCopy[i].getStartDateTime();
        Long key = new Long(dt.getMillis()-TlsConstants.VR_DT_REFERENCE);
        boolean entryHashed = false;
        // n tries are always enough. Entry i meets at most i stored keys among its n candidates k,
        // k+10, k+20 and so on, so every entry gets a key and ht.size() equals the entry count.
        // Three entries sharing a start time get k, k+10 and k+20.
        int hashTries = currentCopy.length;
        // on a key collision, shift the key by 10 ms until a free key is found
        while (!entryHashed)
        {
          if (!ht.containsKey(key)) {
            ht.put(key, currentCopy[i]);
            entryHashed = true;
          }
          else 
          {
            if (--hashTries == 0) break;
            tmp = key.longValue() + 10;
            key = new Long(tmp);
          }
        }          
      }
   
      int sortCount = ht.size();
      Long[] sKeys = new Long[sortCount];
      BBirAdjustedDeliveryEntry[] entries = new BBirAdjustedDeliveryEntry[sortCount];
      try
      {
        Enumeration eK = ht.keys();
        Enumeration eO = ht.elements();
        for (int i=0; i<sortCount; i++)
        {
          if (!eK.hasMoreElements() || !eO.hasMoreElements())
          {
            return null;
          }
          sKeys[i] = (Long) eK.nextElement();
          entries[i] = (BBirAdjustedDeliveryEntry) eO.nextElement();
        }
        // Keys and entries share indexes, so sorting the keys carries each entry along. Equal
        // start times come out in the order their shifted keys were assigned, which is child
        // order.
        SortUtil.sort(sKeys, entries);
      }
      catch (Exception e)
      {
      }
      return entries;
    }
    else
    {
      return currentCopy;
    }
  }
}
