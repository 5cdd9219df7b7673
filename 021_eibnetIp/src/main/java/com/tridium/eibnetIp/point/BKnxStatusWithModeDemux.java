package com.tridium.eibnetIp.point;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  Splits a single numeric value (BStatusNumeric) into five bit
 *  flags (bits 7 down to 3, as bitA..bitE) and a mode taken from
 *  the lowest three bits.
 */
public class		
BKnxStatusWithModeDemux extends BComponent
{
////////////////////////////////////////////////////////////////
// Property "inNumeric"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the input of the Demux.
   */
  public static final Property inNumeric = newProperty(258, new BStatusNumeric(), null);
  
  public BStatusNumeric getInNumeric() { return (BStatusNumeric)get(inNumeric); }
  public void setInNumeric(BStatusNumeric v) { set(inNumeric, v, null); }

////////////////////////////////////////////////////////////////
// Property "bitA"
////////////////////////////////////////////////////////////////

  /**
   * Output slot for bit 7 of the input.
   */
  public static final Property bitA = newProperty(266, new BStatusBoolean(), null);

  public BStatusBoolean getBitA() { return (BStatusBoolean)get(bitA); }
  public void setBitA(BStatusBoolean v) { set(bitA, v, null); }

  /**
   * Output slot for bit 6 of the input.
   */
  public static final Property bitB = newProperty(266, new BStatusBoolean(), null);

  public BStatusBoolean getBitB() { return (BStatusBoolean)get(bitB); }
  public void setBitB(BStatusBoolean v) { set(bitB, v, null); }
  /**
   * Output slot for bit 5 of the input.
   */
  public static final Property bitC = newProperty(266, new BStatusBoolean(), null);
  public BStatusBoolean getBitC() { return (BStatusBoolean)get(bitC); }
  public void setBitC(BStatusBoolean v) { set(bitC, v, null); }
  
  /**
   * Output slot for bit 4 of the input.
   */
  public static final Property bitD = newProperty(266, new BStatusBoolean(), null);

  public BStatusBoolean getBitD() { return (BStatusBoolean)get(bitD); }
  public void setBitD(BStatusBoolean v) { set(bitD, v, null); }

  /**
   * Output slot for bit 3 of the input.
   */
  public static final Property bitE = newProperty(266, new BStatusBoolean(), null);

  public BStatusBoolean getBitE() { return (BStatusBoolean)get(bitE); }
  /**
   * Set the bitE property.
   * @see #bitE
   */
  public void setBitE(BStatusBoolean v) { set(bitE, v, null); }

  public static final Property mode = newProperty(266, new BStatusNumeric(), null);

  public BStatusNumeric getMode() { return (BStatusNumeric)get(mode); }

  /** Set method for output slot */
  public void setMode(BStatusNumeric v) { set(mode, v, null); }

////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////// 

  @Override
  public Type getType() { return TYPE; }
  /** Instance of <code>Type</code> for this component */
  public static final Type TYPE = Sys.loadType(BKnxStatusWithModeDemux.class);

//////////////////////////////////////////////////////////////////
// Lifecycle
//////////////////////////////////////////////////////////////////

  /**
   * Started
   */
  @Override
  public void started()
  {
  }

//////////////////////////////////////////////////////////////////
// Link update
//////////////////////////////////////////////////////////////////

  /**
   * On change of an input value, update the outputs.
   */
  @Override
  public void changed(Property property, Context cx)
  {
    // Any property whose name starts with "in" triggers a recalculation, and only while running.
    // Nothing is computed until then, since started does nothing.
    if (isRunning() && property.getName().startsWith("in"))
    {
      calculate();
    }
  }

  /**
   * Calculate the outputs depending on the demuxing we want.
   */
  
  public void calculate()
  {
    // An unlinked input is zeroed before it is read, so the outputs follow zero.
    checkLinks();
    BStatus status = getInNumeric().getStatus();

    // The fraction is dropped, and bits above bit 7 are ignored. Example: 200.7 becomes 200
    // (0xC8), which sets bitA, bitB and bitE and leaves the mode bits at 0.
    int number = (int)getInNumeric().getNumeric();
    // The bit outputs carry the input status unchanged, even when the mode is flagged as a fault.
    setBitA(new BStatusBoolean((number & 0x80) == 0x80 , status) );
    setBitB(new BStatusBoolean((number & 0x40) == 0x40 , status) );
    setBitC(new BStatusBoolean((number & 0x20) == 0x20 , status) );
    setBitD(new BStatusBoolean((number & 0x10) == 0x10 , status) );
    setBitE(new BStatusBoolean((number & 0x08) == 0x08 , status) );
    // Exactly one of the low three bits must be set: 1 gives mode 0, 2 gives mode 1, and 4 gives
    // mode 2.
    int modebits = number & 0x07;
    if ( modebits == 0x01) {
      setMode( new BStatusNumeric(0,status) );
    }
    else if ( modebits == 0x02) {
      setMode( new BStatusNumeric(1,status) );
    }
    else if ( modebits == 0x04) {
      setMode( new BStatusNumeric(2,status) );
    }
    else {
      /// bad status
      status = BStatus.make(status,BStatus.FAULT ,true);
      setMode( new BStatusNumeric(0,status) );  /// set to zero and bad status
    }

  }
/**
 * Resets the input to zero when nothing is linked to it.
 */
void checkLinks()
{
  
  // The slot is looked up by name, so this string must match the inNumeric property name.
  BLink[] links = getLinks(getSlot("inNumeric"));
  if (links.length == 0 && getInNumeric() != newNumeric)
    setInNumeric(newNumeric);
}

  ////////////////////////////////////////////////////////////////
  // Properties
  ////////////////////////////////////////////////////////////////

  /**
   * Icon for this component.
   */
  @Override
  public BIcon getIcon()
  {
    return icon;
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.std("control/control.png");
  /**
   * A single shared zero value is reused each time checkLinks resets an unlinked input.
   */
  private BStatusNumeric newNumeric = new BStatusNumeric(0);

}
