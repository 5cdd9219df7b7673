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
}
