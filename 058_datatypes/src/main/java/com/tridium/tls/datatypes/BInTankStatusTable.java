package com.tridium.tls.datatypes;

import com.tridium.tls.TlsConstants;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BInTankStatusTable
  extends BComponent 
{
  public Type getType() { return TYPE; } 

  public static final Type TYPE = Sys.loadType(BInTankStatusTable.class); 

  

  /**
   * Only BInTankStatusEntry children may be added to this table.
   */
  public boolean isChildLegal( BComponent child )
  {
    if ( child instanceof BInTankStatusEntry ) return true;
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

  public synchronized com.tridium.tls.datatypes.BInTankStatusEntry[] getEntries()
  {
    return getChildren( com.tridium.tls.datatypes.BInTankStatusEntry.class );
  }

  /**
   * Returns the entries ordered by their sorted keys. A null array, or one with fewer than two
   * entries, comes back as is. It is null if the key and element enumerations run short.
   */
  public com.tridium.tls.datatypes.BInTankStatusEntry[] getSortedCopy()
  {
    com.tridium.tls.datatypes.BInTankStatusEntry[] currentCopy = getEntries();
    if ( (currentCopy == null) || (currentCopy.length < 2) ) return currentCopy;

    // Entries are keyed by their time offset; colliding keys are bumped by 10 ms.
    Hashtable ht = new Hashtable( currentCopy.length * 2 );

    for ( int i = 0; i < currentCopy.length; i++ )
    {
      BAbsTime dt = currentCopy[i].getReadTime();

      Long key = new Long( dt.getMillis() - TlsConstants.VR_DT_REFERENCE );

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
    com.tridium.tls.datatypes.BInTankStatusEntry[] entries =
      new com.tridium.tls.datatypes.BInTankStatusEntry[ht.size()];

    try
    {
      // An unmodified Hashtable enumerates keys() and elements() in the same order, so sKeys[i]
      // pairs with entries[i].
      Enumeration keyEnum = ht.keys();
      Enumeration elEnum  = ht.elements();

      // sKeys and entries really better match and be the same size
      for ( int i = 0; i < sKeys.length; i++ )
      {
        if ( !keyEnum.hasMoreElements() ) { return null; }
        if ( !elEnum.hasMoreElements() ) { return null; }

        sKeys[i]   = (Long) keyEnum.nextElement();
        entries[i] = (com.tridium.tls.datatypes.BInTankStatusEntry)elEnum.nextElement();
      }

      // If the sort throws, entries is returned in hashtable enumeration order.
      SortUtil.sort( sKeys, entries );
    }
    catch ( Exception e ) { }

    return entries;
  }

}
