package com.tridium.tls.datatypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.history.BHistoryRecord;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class represents the Fuel Management History Record.
 */
@NiagaraType
@NiagaraProperty
(
    name = "store",
    type = "String",
    defaultValue = ""
)
@NiagaraProperty
(
	name = "tank",
	type = "int",
	defaultValue = "0",
	facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
	name = "currentDateTime",
	type = "BAbsTime",
	defaultValue = "BAbsTime.make()"
)
@NiagaraProperty
(
    name = "productCode",
    type = "String",
    defaultValue = "XX"
)
@NiagaraProperty
(
    name = "daysRemaining",
    type = "float",
    defaultValue = "0"
)
@NiagaraProperty
(
    name = "presentInventory",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "presentUllage",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
	name = "sundaySales",
	type = "float",
	defaultValue = "0",
	facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "mondaySales",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "tuesdaySales",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "wednesdaySales",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "thursdaySales",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "fridaySales",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "saturdaySales",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)

public class BFuelMgmtHistoryRecord extends BHistoryRecord
{
    // note that this class has a no-arg constructor; we have to have
    // one of those as do all BIStructs.
    
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------+ */

    /** Slot for the <code>store</code> property */
    public static final Property store = newProperty(0, "", null);
    
    /**
     * Get the <code>store</code> property.
     * Store of the most recent fuel mgmt data.
     * @return store number.
     */
    public String getStore() { return getString(store); }
    
    /**
     * Set the <code>store</code> property.
     * Store of the most recent fuel mgmt data.
     * @param v store number.
     */
    public void setStore(String v) { setString(store, v, null); }
    
    /** Slot for the <code>tank</code> property */
    public static final Property tank = newProperty(0, 0, BFacets.make("precision", BInteger.make(0)));
   
    /**
     * Get the <code>tank</code> property.
     * Tank number associated with the most recent fuel mgmt data.
     * @return tank number.
     */
    public int getTank() { return getInt(tank); }
   
    /**
     * Set the <code>tank</code> property.
     * Tank number associated with the most recent fuel mgmt data.
     * @param v tank number.
     */
    public void setTank(int v) { setInt(tank, v, null); }
    
    /** Slot for the <code>currentDateTime</code> property */
    public static final Property currentDateTime = newProperty(0, BAbsTime.make(), null);
    
    /**
     * Get the <code>currentDateTime</code> property.
     * Current date and time value.
     * @return current date and time.
     */
    public BAbsTime getCurrentDateTime() { return (BAbsTime)get(currentDateTime); }
    
    /**
     * Set the <code>currentDateTime</code> property.
     * Current date and time value.
     * @param v current date and time.
     */
    public void setCurrentDateTime(BAbsTime v) { set(currentDateTime, v, null); }

    /** Slot for the <code>productCode</code> property */
    public static final Property productCode = newProperty(0, "XX", null);
    
    /**
     * Get the <code>productCode</code> property.
     * ATG product code.
     * @return product code.
     */
    public String getProductCode() { return getString(productCode); }
    
    /**
     * Set the <code>productCode</code> property.
     * ATG product code.
     * @param v product code.
     */
    public void setProductCode(String v) { setString(productCode, v, null); }

    /** Slot for the <code>daysRemaining</code> property */
    public static final Property daysRemaining = newProperty(0, 0.0f, null);
    
    /**
     * Get the <code>daysRemaining</code> property.
     * Estimate of days remaining.
     * @return days remaining.
     */
    public float getDaysRemaining() { return getFloat(daysRemaining); }
    
    /**
     * Set the <code>daysRemaining</code> property.
     * Estimate of days remaining.
     * @param v days remaining.
     */
    public void setDaysRemaining(float v) { setFloat(daysRemaining, v, null); }

    /** Slot for the <code>presentInventory</code> property */
    public static final Property presentInventory = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>presentInventory</code> property.
     * Present useable tank inventory.
     * @return present inventory.
     */
    public float getPresentInventory() { return getFloat(presentInventory); }
    
    /**
     * Set the <code>presentInventory</code> property.
     * Present useable tank inventory.
     * @param v present inventory.
     */
    public void setPresentInventory(float v) { setFloat(presentInventory, v, null); }

    /** Slot for the <code>presentUllage</code> property */
    public static final Property presentUllage = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>presentUllage</code> property.
     * Present tank ullage.
     * @return present ullage.
     */
    public float getPresentUllage() { return getFloat(presentUllage); }
    
    /**
     * Set the <code>presentUllage</code> property.
     * Present tank ullage.
     * @param v present ullage.
     */
    public void setPresentUllage(float v) { setFloat(presentUllage, v, null); }

    /** Slot for the <code>sundaySales</code> property */
    public static final Property sundaySales = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>sundaySales</code> property.
     * Sales on Sundays.
     * @return sunday sales.
     */
    public float getSundaySales() { return getFloat(sundaySales); }
    
    /**
     * Set the <code>sundaySales</code> property.
     * Sales on Sundays.
     * @param v sunday sales.
     */
    public void setSundaySales(float v) { setFloat(sundaySales, v, null); }

    /** Slot for the <code>mondaySales</code> property */
    public static final Property mondaySales = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));

    /**
     * Get the <code>mondaySales</code> property.
     * Sales on Mondays.
     * @return monday sales.
     */
    public float getMondaySales() { return getFloat(mondaySales); }
    
    /**
     * Set the <code>mondaySales</code> property.
     * Sales on Mondays.
     * @param v monday sales.
     */
    public void setMondaySales(float v) { setFloat(mondaySales, v, null); }
    
    /** Slot for the <code>tuesdaySales</code> property */
    public static final Property tuesdaySales = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));

    /**
     * Get the <code>tuesdaySales</code> property.
     * Sales on Tuesdays.
     * @return tuesday sales.
     */
    public float getTuesdaySales() { return getFloat(tuesdaySales); }
    
    /**
     * Set the <code>tuesdaySales</code> property.
     * Sales on Tuesdays.
     * @param v tuesday sales.
     */
    public void setTuesdaySales(float v) { setFloat(tuesdaySales, v, null); }
    
    /** Slot for the <code>wednesdaySales</code> property */
    public static final Property wednesdaySales = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));

    /**
     * Get the <code>wednesdaySales</code> property.
     * Sales on Wednesdays.
     * @return wednesday sales.
     */
    public float getWednesdaySales() { return getFloat(wednesdaySales); }
    
    /**
     * Set the <code>wednesdaySales</code> property.
     * Sales on Wednesdays.
     * @param v wednesday sales.
     */
    public void setWednesdaySales(float v) { setFloat(wednesdaySales, v, null); }
    
    /** Slot for the <code>thursdaySales</code> property */
    public static final Property thursdaySales = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));

    /**
     * Get the <code>thursdaySales</code> property.
     * Sales on Thursdays.
     * @return thursday sales.
     */
    public float getThursdaySales() { return getFloat(thursdaySales); }
    
    /**
     * Set the <code>thursdaySales</code> property.
     * Sales on Thursdays.
     * @param v thursday sales.
     */
    public void setThursdaySales(float v) { setFloat(thursdaySales, v, null); }
    
    /** Slot for the <code>fridaySales</code> property */
    public static final Property fridaySales = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));

    /**
     * Get the <code>fridaySales</code> property.
     * Sales on Fridays.
     * @return friday sales.
     */
    public float getFridaySales() { return getFloat(fridaySales); }
    
    /**
     * Set the <code>fridaySales</code> property.
     * Sales on Fridays.
     * @param v friday sales.
     */
    public void setFridaySales(float v) { setFloat(fridaySales, v, null); }
    
    /** Slot for the <code>saturdaySales</code> property */
    public static final Property saturdaySales = newProperty(0, 0.0f, BFacets.make("precision", BInteger.make(0)));

    /**
     * Get the <code>saturdaySales</code> property.
     * Sales on Saturdays.
     * @return saturday sales.
     */
    public float getSaturdaySales() { return getFloat(saturdaySales); }
    
    /**
     * Set the <code>saturdaySales</code> property.
     * Sales on Saturdays.
     * @param v saturday sales.
     */
    public void setSaturdaySales(float v) { setFloat(saturdaySales, v, null); }

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------+ */

    //////////////////////////////////////////////////////////////
    // Type
    //////////////////////////////////////////////////////////////
	@Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BFuelMgmtHistoryRecord.class);

	// This value versions Java serialization only. The stored history layout is set by doRead and
	// doWrite.
	private static final long serialVersionUID = 1L;

    /**
     * Default Constructor.
     */
    public BFuelMgmtHistoryRecord()
    {
    }

    /**
     * Constructor
     */
    public BFuelMgmtHistoryRecord(BAbsTime timestamp, String store, int tank, 
    		BAbsTime currentDateTime, String productCode, float daysRemaining,
            float presentInventory, float presentUllage, 
            float sundaySales, float mondaySales, float tuesdaySales, 
            float wednesdaySales, float thursdaySales, float fridaySales, float saturdaySales)
    {
        // This timestamp is the history record's own time. currentDateTime is kept separately as a
        // property.
        super(timestamp);
        
        // Each argument goes to the property of the same name, in declaration order.
        setStore(store);
        setTank(tank);
        setCurrentDateTime(currentDateTime);
        setProductCode(productCode);
        setDaysRemaining(daysRemaining);
        setPresentInventory(presentInventory);
        setPresentUllage(presentUllage);
        setSundaySales(sundaySales);
        setMondaySales(mondaySales);
        setTuesdaySales(tuesdaySales);
        setWednesdaySales(wednesdaySales);
        setThursdaySales(thursdaySales);
        setFridaySales(fridaySales);
        setSaturdaySales(saturdaySales);
    }
    
    /**
     * Constructor
     */
    public BFuelMgmtHistoryRecord(BAbsTime timestamp, BFuelManagementEntry entry)
    {
        // The entry must not be null. Each value is read from it once, here, so later changes to
        // the entry do not reach this record.
        super(timestamp);
        
        this.setStore(entry.getStore());
        this.setTank(entry.getTank());
        // The record keeps its own time value, so replacing the entry's currentDateTime later
        // leaves this record unchanged.
        this.setCurrentDateTime((BAbsTime)entry.getCurrentDateTime().newCopy());
        this.setProductCode(entry.getProductCode());
        this.setDaysRemaining(entry.getDaysRemaining());
        this.setPresentInventory(entry.getPresentInventory());
        this.setPresentUllage(entry.getPresentUllage());
        this.setSundaySales(entry.getSundaySales());
        this.setMondaySales(entry.getMondaySales());
        this.setTuesdaySales(entry.getTuesdaySales());
        this.setWednesdaySales(entry.getWednesdaySales());
        this.setThursdaySales(entry.getThursdaySales());
        this.setFridaySales(entry.getFridaySales());
        this.setSaturdaySales(entry.getSaturdaySales());
    }

    //////////////////////////////////////////////////////////////
    // Hooks back to framework
    //////////////////////////////////////////////////////////////

    public boolean isFixedSize()
    {
        // Records vary in length because store and productCode are written with writeUTF, whose
        // size depends on the string.
        return false;
    }

    // Fields must be read in exactly the order and types doWrite writes them. Changing either
    // method alone, or changing both, means records already stored in the old layout no longer
    // read back correctly.
    protected void doRead(DataInput in) throws IOException
    {
    	this.setStore(in.readUTF());
    	this.setTank(in.readInt());
        // Only raw milliseconds are stored, so the time is rebuilt from that long alone.
        this.setCurrentDateTime(BAbsTime.make(in.readLong()));
        this.setProductCode(in.readUTF());
        this.setDaysRemaining(in.readFloat());
        this.setPresentInventory(in.readFloat());
        this.setPresentUllage(in.readFloat());
        this.setSundaySales(in.readFloat());
        this.setMondaySales(in.readFloat());
        this.setTuesdaySales(in.readFloat());
        this.setWednesdaySales(in.readFloat());
        this.setThursdaySales(in.readFloat());
        this.setFridaySales(in.readFloat());
        this.setSaturdaySales(in.readFloat());
    }

    // The layout is: UTF store, int tank, long time millis, UTF productCode, then ten floats
    // (daysRemaining, presentInventory, presentUllage, then Sunday through Saturday sales). The
    // fixed part is 4 + 8 + 40 = 52 bytes, plus 2 + encoded length for each string. For example,
    // store "12" and productCode "XX" give 52 + 4 + 4 = 60 bytes.
    protected void doWrite(DataOutput out) throws IOException
    {
    	// writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes. The
    	// same limit applies to productCode.
    	out.writeUTF(this.getStore());
    	out.writeInt(this.getTank());
    	// Only milliseconds are written, matching BAbsTime.make(long) in doRead.
    	out.writeLong(this.getCurrentDateTime().getMillis());
    	out.writeUTF(this.getProductCode());
    	out.writeFloat(this.getDaysRemaining());
    	out.writeFloat(this.getPresentInventory());
    	out.writeFloat(this.getPresentUllage());
    	out.writeFloat(this.getSundaySales());
    	out.writeFloat(this.getMondaySales());
    	out.writeFloat(this.getTuesdaySales());
    	out.writeFloat(this.getWednesdaySales());
    	out.writeFloat(this.getThursdaySales());
    	out.writeFloat(this.getFridaySales());
    	out.writeFloat(this.getSaturdaySales());
    }
    
    //////////////////////////////////////////////////////////////
    // Object
    //////////////////////////////////////////////////////////////
    @Override
    public String toString(Context context)
    {
        // The output is only the superclass text. None of this record's own properties are
        // appended.
        StringBuffer s = new StringBuffer(32);
        s.append(super.toString(context));
        return s.toString();
    }
}
