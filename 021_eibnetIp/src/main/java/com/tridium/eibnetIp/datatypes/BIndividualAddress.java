package com.tridium.eibnetIp.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIndividualAddress describes a KNX individual address
 * 
 *
 */
/*
 The KNX add of a device up to 3 levels
 */
public class BIndividualAddress
  extends BStruct implements EibAddress
{

/*-
 BIndividualAddress.address
property:string default:"0.0.0"
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ The slot ordinal for the address property. */
  public static final Property address = newProperty(0, "0.0.0", null);
  
  /**
   * Get the <code>address</code> property.
   * @see #address
   */
  public String getAddress() { return getString(address); }
  
  /**
   * Set the <code>address</code> property.
   * @see #address
   */
  public void setAddress(String v) { setString(address, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIndividualAddress.class);
  
  /**
   * The no-argument constructor keeps the "0.0.0" default address.
   */
  public BIndividualAddress() {}
  /**
   * Constructor given the integer value of the individual address
   * @param deviceAddr - integer value representation of the individual address
   */
  public BIndividualAddress(int deviceAddr) {
    super();
    setAddress(deviceAddr);
  }
  
  /**
   * Splits a 16-bit address into area (bits 15-12), line (bits 11-8) and node (bits 7-0). Example:
   * 0x1203 (4611) gives "1.2.3". Bits above 15 are masked off, so 0x11203 gives the same text.
   */
  public void setAddress(int addr) {
    int left = (addr & 0xf000) >>> 12;    //area
    int middle = (addr & 0x0f00) >>> 8;   //line
    int right = (addr & 0x00ff);        //node
    setAddress(left + "." + middle + "." + right);
  }
  
  public int toInteger() throws IllegalArgumentException{
    // Parses the stored dotted text. For values inside the limits this is the inverse of
    // setAddress(int), e.g. "1.2.3" gives back 4611.
    return deviceStringToInteger(getAddress());
  }
  
  /**
   * Any exception from parsing gives false, not only IllegalArgumentException.
   */
  public boolean isAddressValid() {
    try {
      toInteger();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  
  /**
   * deviceStringToInteger translates a string representation of a KNX addresss into an interger KNX address
   * @param groupString - the string representation of a KNX address
   * @return the integer representation for the string KNX Address
   * @throws IllegalArgumentException 
   */
  public static int deviceStringToInteger(String groupString) throws IllegalArgumentException {
    
    // parse string
    int decimalPoint1 = groupString.indexOf(".");
    // Searches from just past the first dot. When there is no first dot this starts at 0, but that
    // case is rejected by the next check anyway.
    int decimalPoint2 = groupString.indexOf(".", decimalPoint1+1);
    
    // Rejects a missing or leading first dot ("1" or ".2.3"), an empty middle field ("1..3") and
    // text with only one dot. The bitwise | evaluates all three tests, which does no harm since
    // none has side effects.
    if ((decimalPoint1 < 1) | (decimalPoint2 == decimalPoint1+1) | (decimalPoint2 == -1))
      throw new IllegalArgumentException("incorrectly formatted device address");
    
    try {
      // check that the entries are numbers
      Integer zone = new Integer(groupString.substring(0, decimalPoint1));
      Integer line = new Integer(groupString.substring(decimalPoint1+1, decimalPoint2));
      Integer node = new Integer(groupString.substring(decimalPoint2+1));
      
      // The upper limits match the bit widths used when packing: 4 bits each for area and line (at
      // most 15) and 8 bits for node (at most 255). Packing example: "1.2.3" gives
      // (1<<12)|(2<<8)|3 = 4096+512+3 = 4611.
      if ((zone < 0) | (line < 0) | (node < 0) | (zone >  15) | (line > 15) | (node > 255))
        throw new IllegalArgumentException("physical addr value out of range");
      
      // assemble into one address
      return (zone.intValue()<<12) | (line.intValue()<<8) | node.intValue(); 
      
      
    }catch (NumberFormatException e) { 
      // The message is the same whichever of the three fields failed to parse.
      throw new IllegalArgumentException("value field1 not a number");
    }
    
  }
  
  @Override
  public String toString(Context cx) {
    // Returns the stored text as it is, whether or not it parses.
    return getAddress();
  }
}
