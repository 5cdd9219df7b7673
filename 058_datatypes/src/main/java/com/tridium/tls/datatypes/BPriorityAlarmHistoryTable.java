package com.tridium.tls.datatypes;

import com.tridium.tls.TlsConstants;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Implements TlsConstants so that VR_DT_REFERENCE can be used unqualified.
 */
public class BPriorityAlarmHistoryTable
  extends BComponent 
  implements TlsConstants
{
  public Type getType() { return TYPE; } 

  public static final Type TYPE = Sys.loadType(BPriorityAlarmHistoryTable.class); 

  

  /**
   * Only BPriorityAlarmHistoryEntry children may be added to this table.
   */
  public boolean isChildLegal( BComponent child )
  {
    if ( child instanceof BPriorityAlarmHistoryEntry ) return true;
    return false;
  }

  public void started()
    throws Exception
  {
    super.started();
  }

  public void stopped()
    throws Exception
  {
    super.stopped();
  }

  public synchronized BPriorityAlarmHistoryEntry[] getEntries()
  {
    return getChildren( BPriorityAlarmHistoryEntry.class );
  }

  /**
   * Returns alarms ordered by the sorted keys taken from dateTimeOccurred. A null array, or one
   * with fewer than two alarms, is returned as is. The result is null if the enumerations run short.
   */
  public BPriorityAlarmHistoryEntry[] getSortedCopy()
  {
    BPriorityAlarmHistoryEntry[] currentCopy = getEntries();
    if ( (currentCopy == null) || (currentCopy.length < 2) ) return currentCopy;

    // Entries are keyed by their time offset; colliding keys are bumped by 10 ms.
    Hashtable ht = new Hashtable( currentCopy.length * 2 );

    for ( int i = 0; i < currentCopy.length; i++ )
    {
      BAbsTime dt = currentCopy[i].getDateTimeOccurred();

      Long key = new Long( dt.getMillis() - VR_DT_REFERENCE );

      boolean entryHashed = false;
      int hashTries = currentCopy.length;

      // For base key k, the keys tried are k, k+10, ..., one for each entry, so one is free.
      while ( !entryHashed )
      {
        if ( !ht.containsKey( key ) )
        {
          ht.put( key, currentCopy[i] );
          entryHashed = true;
        }
        else
        {
          if ( --hashTries == 0 ) break;

          long tmp = key.longValue() + 10;
          key = new Long( tmp );
        }
      }
    }

    Long[] sKeys = new Long[ht.size()];
    BPriorityAlarmHistoryEntry[] entries = new BPriorityAlarmHistoryEntry[ht.size()];

    try
    {
      // keys() and elements() of an unmodified Hashtable follow the same order, which keeps sKeys
      // and entries paired.
      Enumeration keyEnum = ht.keys();
      Enumeration elEnum  = ht.elements();

      // sKeys and entries really better match and be the same size
      for ( int i = 0; i < sKeys.length; i++ )
      {
        if ( !keyEnum.hasMoreElements() ) return null;
        if ( !elEnum.hasMoreElements() )  return null;

        sKeys[i]   = (Long) keyEnum.nextElement();
        entries[i] = (BPriorityAlarmHistoryEntry)elEnum.nextElement();
      }

      // If the sort throws, entries is returned in hashtable order.
      SortUtil.sort( sKeys, entries );
    }
    catch ( Exception e ) { }

    return entries;
  }

}
