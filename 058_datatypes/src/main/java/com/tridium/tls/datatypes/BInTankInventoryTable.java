package com.tridium.tls.datatypes;

import com.tridium.tls.TlsConstants;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class represents the in-tank inventory table in a tls.
 * <p>
 * 
 * The structure of the in-tank inventory table (BInTankInventoryTable) is:
 * BInTankInventoryEntry - 0 - n
 */
@NiagaraType
public class BInTankInventoryTable extends BComponent
{
    /**
     * Sys.loadType registers this class's Type, and getType must return that same instance.
     */
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BInTankInventoryTable.class);
    
    /**
     * Only BInTankInventoryEntry children are accepted, so getChildren below sees nothing else.
     */
    public boolean isChildLegal(BComponent child)
    {
        if (child instanceof BInTankInventoryEntry)
        	return true;
        else
        	return false;
    }
    
    @Override
    public void started() throws Exception
    {
        super.started();
    }
    
    @Override
    public void stopped() throws Exception
    {
    	super.stopped();
    }
    
    /**
     * Return in-tank inventory table entries
     * @return in-tank inventory entries
     */
    public synchronized BInTankInventoryEntry[] getEntries()
    {
    	return getChildren(BInTankInventoryEntry.class);
    }
    
    /**
     * Return a sorted copy of the in tank inventory entries
     * @return sorted copy
     */
    public BInTankInventoryEntry[] getSortedCopy()
    {
    	BInTankInventoryEntry[] currentCopy = this.getEntries();
    	
    	// Null or a single entry comes back as the same array getEntries returned, not as a new
    	// copy.
    	if ((currentCopy == null) || (currentCopy.length < 2))
    		return currentCopy;
    	
    	/* sort array of entries.  Iterate through the array and build
    	 * a hash table keyed on the read time.  A colliding key is
    	 * shifted by 10 ms until a free key is found.
    	 */
    	Hashtable ht = new Hashtable(currentCopy.length * 2);
    	for (int i = 0; i < currentCopy.length; i++)
    	{
    		BAbsTime dt = currentCopy[i].getReadTime();
    		// The key is the read time in milliseconds past TlsConstants.VR_DT_REFERENCE.
    		Long key = new Long(dt.getMillis() - TlsConstants.VR_DT_REFERENCE);
    		boolean entryHashed = false;
    		int hashTries = currentCopy.length;
    		while(!entryHashed)
    		{
    			if (ht.containsKey(key) == false)
    			{
    				ht.put(key, currentCopy[i]);
    				entryHashed = true;
    			}
    			else
    			{
    				hashTries--;
    				// Each entry tries as many keys as there are entries, at 10 ms offsets, so a
    				// free key is always found before the tries run out.
    				if (hashTries == 0)
    				{
    					break;
    				}
    				else
    				{
	    				long tmp = key.longValue();
	    				tmp += 10;
	    				key = new Long(tmp);
    				}
    			}
    		}
    	}
    	// Every entry is hashed, so this equals the number of entries.
    	int sortCount = ht.size();
    	Long[] sKeys = new Long[sortCount];
    	BInTankInventoryEntry[] entries = new BInTankInventoryEntry[sortCount];
    	
    	try
    	{
	    	// Both enumerations walk the same unmodified table, so the i-th key pairs with the
	    	// i-th entry.
	    	Enumeration eK = ht.keys();
	    	Enumeration eO = ht.elements();
	    	for(int i = 0; i < sortCount; i++)
	    	{
	    		if (eK.hasMoreElements() && eO.hasMoreElements())
	    		{
	    			sKeys[i] = (Long) eK.nextElement();
	        		entries[i] = (BInTankInventoryEntry)eO.nextElement();
	    		}
	    		else
	    			return null;
	    	}
	    	// Orders the entries by the decimal-string form of their keys. Each entry moves
	    	// together with its key.
	    	SortUtil.sort(sKeys, entries);
    	}
    	catch (Exception e) {}
    	
    	return entries;
    }
}
