// Stand-in for the host framework: the component space of a bog file opened offline.
package com.tridium.file.types.bog;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBogSpace extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBogSpace.class);
}
