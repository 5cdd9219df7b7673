package com.tridium.security;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a security info source tells the security service: its name, a link to it and, in an
 * "alias" property when it uses one, the keystore alias.
 */
public class BSecurityInfo
  extends BComponent
{
  public static final Property sourceName = newProperty(0, "", null);
  public String getSourceName() { return getString(sourceName); }

  public static final Property hyperlink = newProperty(0, BOrd.NULL, null);
  public BOrd getHyperlink() { return (BOrd)get(hyperlink); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSecurityInfo.class);
}
