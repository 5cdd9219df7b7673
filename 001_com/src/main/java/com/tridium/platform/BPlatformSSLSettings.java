/*
 * A struct with one string property, keyAlias, read and set through its accessors.
 */
package com.tridium.platform;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPlatformSSLSettings are the TLS settings of a platform daemon.
 */
public class BPlatformSSLSettings
  extends BStruct
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPlatformSSLSettings.class);

  public static final javax.baja.sys.Property keyAlias = newProperty(0, "", null);
  public String getKeyAlias() { return getString(keyAlias); }
  /**
   * Sets the value without a context, passing null as the third argument.
   */
  public void setKeyAlias(String v) { setString(keyAlias, v, null); }
}
