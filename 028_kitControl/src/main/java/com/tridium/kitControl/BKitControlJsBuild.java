/*
 * Defines one shared JavaScript build for the kitControl module, naming its minified bundle and
 * the alarm and web-editor builds it depends on.
 */
package com.tridium.kitControl;

import com.tridium.alarm.ux.BAlarmJsBuild;
import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public final class BKitControlJsBuild
        extends BJsBuild
{
    /**
     * The private constructor means this is the only instance.
     */
    public static final BKitControlJsBuild INSTANCE = new BKitControlJsBuild(
            "kitControl",
            new BOrd[] { BOrd.make("module://kitControl/rc/kitControl.built.min.js") },
            new Type[]{ BAlarmJsBuild.TYPE, BWebEditorsJsBuild.TYPE});

    private BKitControlJsBuild(String id, BOrd[] files, Type[] deps)
    {
        super(id, files, deps);
    }

    @Override
    public final Type getType()
    {
        return TYPE;
    }

    /**
     * getType returns this, so the framework sees this class's own type.
     */
    public static final Type TYPE = Sys.loadType(BKitControlJsBuild.class);
}
