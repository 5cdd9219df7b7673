/*
 * Holds the user name and password for the controller login as properties of a component nested in
 * the network.
 */
package com.tridium.andoverInfinity;

import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The login of the network's controller.
 */
public class BInfinityNetworkDevice
  extends BComponent
{
  public static final Property userName = newProperty(0, "", null);
  public String getUserName() { return getString(userName); }
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  /**
   * Returns the password's string value rather than the BPassword wrapper.
   */
  public String getPassword() { return ((BPassword)get(password)).getValue(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInfinityNetworkDevice.class);
}
