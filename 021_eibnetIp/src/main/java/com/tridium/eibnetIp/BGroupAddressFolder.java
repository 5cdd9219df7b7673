/*
 * Holds the KNX group addresses one proxy point answers to: a primary address property plus any
 * number of dynamic BGroupAddress slots, all mirrored in a map keyed by each address's integer
 * value. When the folder starts, the map is built and the parent BKnxProxyExt registers as an
 * L_Data listener. When a slot is changed, added or removed while running, the listener is
 * unregistered, the map is rebuilt and the listener is registered again. Callers test incoming
 * addresses with exists, and reOrderGroups sorts the dynamic slots by their integer values.
 */
package com.tridium.eibnetIp;

import com.tridium.eibnetIp.datatypes.BGroupAddress;
import com.tridium.eibnetIp.point.BKnxProxyExt;

import java.util.HashMap;
import java.util.Set;

import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

///////////////////////////////////////////////////////////////
// BGroupAddressFolder
////////////////////////////////////////////////////////////////

/*-
class BGroupAddressFolder
    extends BVector
{
    properties
    {
    primaryGroupAddress:
        BGroupAddress
            default {  new BGroupAddress()  }
            facets { [ fieldEditor:"eibnetIp:GroupAddressFE" ] }
     }
}
-*/

public class BGroupAddressFolder
    extends BVector
{

    /*+ 
    primaryGroupAddress:
        BGroupAddress
            default {  new BGroupAddress()  }
            facets { [ fieldEditor:"eibnetIp:GroupAddressFE" ] }
    primaryGroupAddress   */

    public static final Property primaryGroupAddress = newProperty(0, new BGroupAddress(),
        BFacets.make("fieldEditor", "eibnetIp:GroupAddressFE"));
    public BGroupAddress getPrimaryGroupAddress() { return (BGroupAddress)get(primaryGroupAddress); }
    public void setPrimaryGroupAddress(BGroupAddress v) { set(primaryGroupAddress,v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BGroupAddressFolder.class);

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

    public void started()
        throws Exception
    {
        super.started();
        
        // Register the KnxProxy Ext to receive important KNX Packets
        BKnxProxyExt myParent = (BKnxProxyExt) getParent();
        
        // prep groups array
        initializeGroups();
        
        // register ourselves for LDATA
        myParent.registerLDataListener();
    }
    
    
    /**
     * Decoding and copying contexts are skipped, so loading or duplicating a folder does not
     * rebuild the map; any other change, including to the primary address, rebuilds it.
     */
    public void changed(Property property, Context context)
    {
            super.changed(property,context);
            
            if (context != null)
            {
                if (context.equals(Context.decoding)) return; // not interested in decoding
                if (context.equals(Context.copying)) { return; }
            }            
            
            // Before the folder runs, nothing is rebuilt here, because started builds the map
            // then.
            if( !isRunning() ) return;
            
            BKnxProxyExt myParent = (BKnxProxyExt) getParent();
            
            // Unlike added and removed, a missing parent is tolerated here and only the rebuild
            // runs.
            if (myParent != null)
                myParent.unregisterLDataListener();
            
            initializeGroups();            
                    
            if (myParent != null)
               myParent.registerLDataListener();            

    }

    /**
     * Runs when a new address slot appears. Decoding is ignored but copying is not, unlike
     * changed, and the parent is used without a null check.
     */
    public void added(Property property, Context context)
    {
        super.added(property, context);
        if( !isRunning() ) return;
        
        if (context != null)
            if (context.equals(Context.decoding)) return; // not interested in decoding
            
        BKnxProxyExt myParent = (BKnxProxyExt) getParent();

        myParent.unregisterLDataListener();
        
        initializeGroups(); 
        
        myParent.registerLDataListener();
    }
    
    /**
     * The map is rebuilt from the slots that remain, so the removed address stops matching in
     * exists; no context is filtered here.
     */
    public void removed(Property property, BValue oldValue, Context context)
    {
        super.removed(property, oldValue, context) ;
        if( !isRunning() ) return;
        
        BKnxProxyExt myParent = (BKnxProxyExt) getParent();

        myParent.unregisterLDataListener();

        initializeGroups(); 

        myParent.registerLDataListener();
        
    }
   
    /**
     * Limits placement to a BKnxProxyExt, which the unchecked casts in started, added and removed
     * depend on.
     */
    public boolean isParentLegal(BComponent parent)
    {
        return parent instanceof BKnxProxyExt;
    }    
    
////////////////////////////////////////////////////////////////
// String 
////////////////////////////////////////////////////////////////    
    
    public String toString(Context cx)
    {
      // The folder is shown by its primary address alone, not by its dynamic slots.
      return getPrimaryGroupAddress().toString(cx);
    }
         
    public BIcon getIcon()
    {
        return icon;
    }
          
    /**
     * Only dynamic slots are sorted; the primary address is a fixed property and keeps its place.
     * The keys array and the props array are sorted together by SortUtil, then reorder applies the
     * new slot order.
     */
    public void reOrderGroups()
    {
        Property[] props = getDynamicPropertiesArray();
       
        if(props != null && props.length > 0)
        {
            Integer[] keys = new Integer[props.length];
            for(int i=0;i<keys.length;i++)
            {
                BGroupAddress gp = (BGroupAddress)get(props[i]);
                try
                {
                    // On IllegalArgumentException the stack trace is printed and this entry of
                    // keys stays null.
                    keys[i] = new Integer(gp.toInteger());
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
           
            SortUtil.sort(keys, props, true);
            reorder( props );
        }
        
    }
    
    /**
     * Rebuilds the map from scratch: it is cleared, then the primary address is added, then each
     * dynamic slot. Keys are integer values, so a slot equal to the primary or to an earlier slot
     * replaces that entry, and the map holds one entry per distinct address.
     */
    private void initializeGroups()
    {
        if( !isRunning() ) return;
        
        Property[] props = getDynamicPropertiesArray();
        BGroupAddress aGroup;
        
       groups.clear();
       int key = getPrimaryGroupAddress().toInteger();
       groups.put(key, getPrimaryGroupAddress());     
       
       for (int i = 0; i < props.length; i++)
       {
          // Each dynamic property is cast to BGroupAddress, so any other dynamic slot type here
          // throws ClassCastException.
          aGroup = ((BGroupAddress)get(props[i]));
          key = aGroup.toInteger();
          groups.put(key, aGroup);
       }
    }
    
    /**
     * Prints each key and address to standard output, one line per entry with a three-space
     * indent, and returns the same text; order follows HashMap iteration, not slot order.
     */
    public String dump()
    {
        StringBuffer sb = new StringBuffer();
        Set<Integer> keySet = groups.keySet();
        
        BGroupAddress ga;
        
        for (Integer key : keySet)
        {
            ga = groups.get(key);
            sb.append("   key:").append(key).append(" ").append(ga.toString(null)).append("\n");
        }
        System.out.println(sb.toString());
        return sb.toString();
    }

    /**
     * Looks an address up by its integer value in the map as last rebuilt; before the first
     * rebuild the map is empty and this returns false.
     */
    public boolean exists(int groupInt)
    {
        return (groups.get(groupInt) == null) ? false : true;
    }    
    
    /**
     * Returns the live map itself, so callers see later rebuilds, and any change they make alters
     * what exists reports.
     */
    public HashMap<Integer, BGroupAddress> getGroups()
    {
        return groups;
    }
    
//////////////////////////////////////////////////////////////////////
// Attributes
/////////////////////////////////////////////////////////////////////                
    
    private static final BIcon icon = BIcon.std("deviceFolder.png");
    /**
     * Package-visible and unsynchronized; initializeGroups clears and refills this same instance
     * rather than replacing it.
     */
    HashMap<Integer, BGroupAddress> groups  = new HashMap<Integer, BGroupAddress>();
    
}
