// Stand-in for the host framework: marks a space that is a proxy of a remote station's space over fox.
package com.tridium.fox.sys;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIFoxProxySpace
{
  Type TYPE = Sys.loadType(BIFoxProxySpace.class);
}
