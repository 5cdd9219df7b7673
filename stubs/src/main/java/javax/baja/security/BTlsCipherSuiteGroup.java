// Stand-in for the host framework: the setting that picks a TLS cipher suite group.
package javax.baja.security;

import javax.baja.nre.security.TlsCipherSuiteGroup;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTlsCipherSuiteGroup extends BFrozenEnum
{
  public static final BTlsCipherSuiteGroup recommended = new BTlsCipherSuiteGroup(0);
  public static final BTlsCipherSuiteGroup supported = new BTlsCipherSuiteGroup(1);

  private BTlsCipherSuiteGroup(int ordinal) { super(ordinal); }

  public TlsCipherSuiteGroup getCipherSuiteGroup() { return TlsCipherSuiteGroup.valueOf(getTag()); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTlsCipherSuiteGroup.class);
}
