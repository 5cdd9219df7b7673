// Stand-in for the host framework: the default profile of HTML views.
package com.tridium.hx;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDefaultHxProfile extends BObject
{
  public static final BDefaultHxProfile INSTANCE = new BDefaultHxProfile();

  private BDefaultHxProfile() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDefaultHxProfile.class);
}
