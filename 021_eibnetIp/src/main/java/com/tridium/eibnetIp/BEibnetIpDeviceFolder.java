/*
 * Device folder type for this driver; it only registers its own type.
 */
package com.tridium.eibnetIp;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEibnetIpDeviceFolder
    extends BDeviceFolder
{

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType( BEibnetIpDeviceFolder.class );

}
