package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.util.EibUtil;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 BGroupAddress is the baja representation of the KNX Group Address
 */
/*
 The KNX group address a of an object
 */
public class BGroupAddress
  extends BStruct implements EibAddress
{

/*-
 BGroupAddress.address
property:string default:"0/0/0"
 */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ The slot ordinal for the address property. */
  public static final Property address = newProperty(0, "0/0/0", null);
  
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
  public static final Type TYPE = Sys.loadType(BGroupAddress.class);
  
  
  /**
   * The no-argument constructor keeps the "0/0/0" default address.
   */
  public BGroupAddress() {}
  
  
  /**
   * Constructor given a string representation of the Group Address
   * @param group - string representation of the Group Address
   */
  public BGroupAddress(String group) {
    super();
    // The string is stored as given. Nothing checks it until toInteger or isAddressValid parses
    // it.
    setAddress(group);
  }
  
  /**
   * Constructor given the integer value of the Group Address
   * @param group - integer value of the Group Address
   */
  public BGroupAddress(int group) {
    super();
    // The slash-separated text is produced by EibUtil. Only that text is kept, so the integer
    // passed in is not stored.
    setAddress(EibUtil.groupIntegerToString(group, 3));
  }
  
  /**
   * Throws IllegalArgumentException when the stored text cannot be parsed. Callers that only need
   * a yes or no can use isAddressValid.
   */
  public int toInteger() throws IllegalArgumentException{
    return EibUtil.groupStringToInteger(getAddress().toString());
  }
  
  /**
   * Catches every Exception from the parser, not only IllegalArgumentException, so any parse
   * failure gives false instead of propagating.
   */
  public boolean isAddressValid() {
    try {
      EibUtil.groupStringToInteger(getAddress());
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  @Override
  public String toString(Context context) {
      // Returns the stored text as it is, whether or not it parses.
      return getAddress();
  }
}
