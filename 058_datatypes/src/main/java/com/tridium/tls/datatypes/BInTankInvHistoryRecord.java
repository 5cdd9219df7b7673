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
 * This class represents the In-Tank Inventory History Record.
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
	name = "readTime",
	type = "BAbsTime",
	defaultValue = "BAbsTime.make()"
)
@NiagaraProperty
(
    name = "productCode",
    type = "String",
    defaultValue = "",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "delInProgress",
    type = "boolean",
    defaultValue = "false"
)
@NiagaraProperty
(
    name = "leakTestInProg",
    type = "boolean",
    defaultValue = "false"
)
@NiagaraProperty
(
    name = "invlFuelHgtAlm",
    type = "boolean",
    defaultValue = "false"
)
@NiagaraProperty
(
    name = "volume",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "tcVolume",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "ullage",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "fuelLevel",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
	name = "waterLevel",
	type = "float",
	defaultValue = "0",
	facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "temperature",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)
@NiagaraProperty
(
    name = "waterVolume",
    type = "float",
    defaultValue = "0",
    facets = @Facet(name = "precision", value = "0")
)

public class BInTankInvHistoryRecord extends BHistoryRecord
{
    // note that this class has a no-arg constructor; we have to have
    // one of those as do all BIStructs.
    
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------+ */

    /** Slot for the <code>store</code> property */
    public static final Property store = newProperty(0, "", null);
    
    /**
     * Get the <code>store</code> property.
     * Store number of the in-tank inventory data.
     * @return store number
     */
    public String getStore() { return getString(store); }
    
    /**
     * Set the <code>store</code> property.
     * Store number of the in-tank inventory data.
     * @param v store number
     */
    public void setStore(String v) { setString(store, v, null); }
    
    /** Slot for the <code>tank</code> property */
    public static final Property tank = newProperty(0, 0, BFacets.make("precision", BInteger.make(0)));
   
    /**
     * Get the <code>tank</code> property.
     * Tank number of the in-tank inventory data.
     * @return tank number
     */
    public int getTank() { return getInt(tank); }
   
    /**
     * Set the <code>tank</code> property.
     * Tank number of the in-tank inventory data.
     * @param v tank number
     */
    public void setTank(int v) { setInt(tank, v, null); }
    
    /** Slot for the <code>readTime</code> property */
    public static final Property readTime = newProperty(0, BAbsTime.make(), null);
    
    /**
     * Get the <code>readTime</code> property.
     * The date/time of the last in-tank inventory read.
     * @return last in-tank inventory read time.
     */
    public BAbsTime getReadTime() { return (BAbsTime)get(readTime); }
    
    /**
     * Set the <code>readTime</code> property.
     * The date/time of the last in-tank inventory read.
     * @param v last in-tank inventory read time.
     */
    public void setReadTime(BAbsTime v) { set(readTime, v, null); }

    /** Slot for the <code>productCode</code> property */
    public static final Property productCode = newProperty(0, "", 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>productCode</code> property.
     * The product code for this tank.
     * @return product code
     */
    public String getProductCode() { return getString(productCode); }
    
    /**
     * Set the <code>productCode</code> property.
     * The product code for this tank.
     * @param v product code.
     */
    public void setProductCode(String v) { setString(productCode, v, null); }
    
    /** Slot for the <code>delInProgress</code> property */
    public static final Property delInProgress = newProperty(0, false, null);

    /**
     * Get the <code>delInProgress</code> property.
     * The delivery in progress flag.
     * @return delivery in progress flag
     */
    public boolean getDelInProgress() { return getBoolean(delInProgress); }
    
    /**
     * Set the delivery in progress flag.
     * The delivery in progress flag.
     * @param v delivery in progress flag.
     */
    public void setDelInProgress(boolean v) { setBoolean(delInProgress, v, null); }

    /** Slot for the <code>leakTestInProg</code> property */
    public static final Property leakTestInProg = newProperty(0, false, null);

    /**
     * Get the <code>leakTestInProg</code> property.
     * The leak test in progress flag.
     * @return leak test in progress flag.
     */
    public boolean getLeakTestInProg() { return getBoolean(leakTestInProg); }
    
    /**
     * Set the leak test in progress flag.
     * The leak test in progress flag.
     * @param v leak test in progress flag.
     */
    public void setLeakTestInProg(boolean v) { setBoolean(leakTestInProg, v, null); }

    /** Slot for the <code>invlFuelHgtAlm</code> property */
    public static final Property invlFuelHgtAlm = newProperty(0, false, null);

    /**
     * Get the <code>invlFuelHgtAlm</code> property.
     * The invalid fuel level alarm flag.
     * @return invalid fuel level alarm flag.
     */
    public boolean getInvlFuelHgtAlm() { return getBoolean(invlFuelHgtAlm); }
    
    /**
     * Set the invalid fuel level alarm flag.
     * The invalid fuel level alarm flag.
     * @param v invalid fuel level alarm flag.
     */
    public void setInvlFuelHgtAlm(boolean v) { setBoolean(invlFuelHgtAlm, v, null); }

    /** Slot for the <code>volume</code> property */
    public static final Property volume = newProperty(0, 0.0f, 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>volume</code> property.
     * The tank volume.
     * @return tank volume.
     */
    public float getVolume() { return getFloat(volume); }
    
    /**
     * Set the <code>volume</code> property.
     * The tank volume.
     * @param v tank volume.
     */
    public void setVolume(float v) { setFloat(volume, v, null); }

    /** Slot for the <code>tcVolume</code> property */
    public static final Property tcVolume = newProperty(0, 0.0f, 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>tcVolume</code> property.
     * Temperature compensated tank volume.
     * @return adjusted tank volume.
     */
    public float getTcVolume() { return getFloat(tcVolume); }
    
    /**
     * Set the <code>tcVolume</code> property.
     * Temperature compensated tank volume.
     * @param v adjusted tank volume.
     */
    public void setTcVolume(float v) { setFloat(tcVolume, v, null); }

    /** Slot for the <code>ullage</code> property */
    public static final Property ullage = newProperty(0, 0.0f, 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>ullage</code> property.
     * The remaining volume.
     * @return remaining volume.
     */
    public float getUllage() { return getFloat(ullage); }
    
    /**
     * Set the <code>ullage</code> property.
     * The remaining volume.
     * @param v remaining volume.
     */
    public void setUllage(float v) { setFloat(ullage, v, null); }

    /** Slot for the <code>fuelLevel</code> property */
    public static final Property fuelLevel = newProperty(0, 0.0f, 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>fuelLevel</code> property.
     * The tank fuel height.
     * @return tank fuel height.
     */
    public float getFuelLevel() { return getFloat(fuelLevel); }
    
    /**
     * Set the <code>fuelLevel</code> property.
     * The tank fuel height.
     * @param v tank fuel height.
     */
    public void setFuelLevel(float v) { setFloat(fuelLevel, v, null); }

    /** Slot for the <code>waterLevel</code> property */
    public static final Property waterLevel = newProperty(0, 0.0f, 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>waterLevel</code> property.
     * The tank water height.
     * @return tank water height.
     */
    public float getWaterLevel() { return getFloat(waterLevel); }
    
    /**
     * Set the <code>waterLevel</code> property.
     * The tank water height.
     * @param v tank water height.
     */
    public void setWaterLevel(float v) { setFloat(waterLevel, v, null); }

    /** Slot for the <code>temperature</code> property */
    public static final Property temperature = newProperty(0, 0.0f, 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>temperature</code> property.
     * The tank temperature.
     * @return tank temperature
     */
    public float getTemperature() { return getFloat(temperature); }
    
    /**
     * Set the <code>temperature</code> property.
     * The tank temperature.
     * @param v tank temperature
     */
    public void setTemperature(float v) { setFloat(temperature, v, null); }

    /** Slot for the <code>waterVolume</code> property */
    public static final Property waterVolume = newProperty(0, 0.0f, 
    		BFacets.make("precision", BInteger.make(0)));
    
    /**
     * Get the <code>waterVolume</code> property.
     * The tank water volume.
     * @return tank water volume.
     */
    public float getWaterVolume() { return getFloat(waterVolume); }
    
    /**
     * Set the <code>waterVolume</code> property.
     * The tank water volume.
     * @param v tank water volume.
     */
    public void setWaterVolume(float v) { setFloat(waterVolume, v, null); }

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------+ */

    //////////////////////////////////////////////////////////////
    // Type
    //////////////////////////////////////////////////////////////
	@Override
    public Type getType() { return TYPE; }
    // Sys.loadType registers this class's Type, and getType must return that same instance.
    public static final Type TYPE = Sys.loadType(BInTankInvHistoryRecord.class);

	// This value versions Java serialization only. The stored history layout is set by doRead and
	// doWrite.
	private static final long serialVersionUID = 1L;

    /**
     * Default Constructor.
     */
    public BInTankInvHistoryRecord()
    {
    }

    /**
     * Constructor
     */
    public BInTankInvHistoryRecord(BAbsTime timestamp, String store, int tank,
            BAbsTime readTime, String productCode,
            boolean delInProgress, boolean leakTestInProg, boolean invlFuelHgtAlm,
            float volume, float tcVolume, float ullage,
            float fuelLevel, float waterLevel, float temperature, float waterVolume)
    {
        // This timestamp is the history record's own time. readTime is kept separately as a
        // property.
        super(timestamp);
        
        // Each argument goes to the property of the same name, in declaration order.
        setStore(store);
        setTank(tank);
        setReadTime(readTime);
        setProductCode(productCode);
        setDelInProgress(delInProgress);
        setLeakTestInProg(leakTestInProg);
        setInvlFuelHgtAlm(invlFuelHgtAlm);
        setVolume(volume);
        setTcVolume(tcVolume);
        setUllage(ullage);
        setFuelLevel(fuelLevel);
        setWaterLevel(waterLevel);
        setTemperature(temperature);
        setWaterVolume(waterVolume);
    }
    
    /**
     * Constructor
     */
    public BInTankInvHistoryRecord(BAbsTime timestamp, BInTankInventoryEntry entry)
    {
        // The entry must not be null. Each value is read from it once, here, so later changes to
        // the entry do not reach this record.
        super(timestamp);
        
        this.setStore(entry.getStore());
        this.setTank(entry.getTank());
        // The record keeps its own time value, so replacing the entry's readTime later leaves this
        // record unchanged.
        this.setReadTime((BAbsTime)entry.getReadTime().newCopy());
        this.setProductCode(entry.getProductCode());
        this.setDelInProgress(entry.getDelInProgress());
        this.setLeakTestInProg(entry.getLeakTestInProg());
        this.setInvlFuelHgtAlm(entry.getInvlFuelHgtAlm());
        this.setVolume(entry.getVolume());
        this.setTcVolume(entry.getTcVolume());
        this.setUllage(entry.getUllage());
        this.setFuelLevel(entry.getFuelLevel());
        this.setWaterLevel(entry.getWaterLevel());
        this.setTemperature(entry.getTemperature());
        this.setWaterVolume(entry.getWaterVolume());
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
    	// Only raw milliseconds are stored, so readTime is rebuilt from that long alone.
    	this.setReadTime(BAbsTime.make(in.readLong()));
    	this.setProductCode(in.readUTF());
    	// The three flags are single bytes and must stay between productCode and the floats.
    	this.setDelInProgress(in.readBoolean());
    	this.setLeakTestInProg(in.readBoolean());
    	this.setInvlFuelHgtAlm(in.readBoolean());
    	this.setVolume(in.readFloat());
    	this.setTcVolume(in.readFloat());
    	this.setUllage(in.readFloat());
    	this.setFuelLevel(in.readFloat());
    	this.setWaterLevel(in.readFloat());
    	this.setTemperature(in.readFloat());
    	this.setWaterVolume(in.readFloat());
    }

    // The layout is: UTF store, int tank, long readTime millis, UTF productCode, three one-byte
    // booleans, then seven floats (volume, tcVolume, ullage, fuelLevel, waterLevel, temperature,
    // waterVolume). The fixed part is 4 + 8 + 3 + 28 = 43 bytes, plus 2 + encoded length for each
    // string. For example, store "12" and productCode "1" give 43 + 4 + 3 = 50 bytes.
    protected void doWrite(DataOutput out) throws IOException
    {
    	// writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes. The
    	// same limit applies to productCode.
    	out.writeUTF(this.getStore());
    	out.writeInt(this.getTank());
    	out.writeLong(this.getReadTime().getMillis());
    	out.writeUTF(this.getProductCode());
    	out.writeBoolean(this.getDelInProgress());
    	out.writeBoolean(this.getLeakTestInProg());
    	out.writeBoolean(this.getInvlFuelHgtAlm());
    	out.writeFloat(this.getVolume());
    	out.writeFloat(this.getTcVolume());
    	out.writeFloat(this.getUllage());
    	out.writeFloat(this.getFuelLevel());
    	out.writeFloat(this.getWaterLevel());
    	out.writeFloat(this.getTemperature());
    	out.writeFloat(this.getWaterVolume());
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
