/*
 * Describes the report module's minified built JavaScript bundle as one shared JS build object,
 * listing the web editors build type alongside it.
 */
package com.tridium.report.fe;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

/**
 * BReportJsBuild defines the report module's JS built file.
 *
 */
@NiagaraSingleton
@NiagaraType
public class BReportJsBuild
  extends BJsBuild
{

  /**
   * Private, so INSTANCE is the only object of this class.
   */
  private BReportJsBuild()
  {
    super("report", new BOrd[]{BOrd.make("module://report/rc/report.built.min.js")}, new Type[]{BWebEditorsJsBuild.TYPE});
  }

  /**
   * Created once when the class loads and shared by all callers.
   */
  public static final BReportJsBuild INSTANCE = new BReportJsBuild();

  
  ////////////////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  /**
   * Loaded through Sys.loadType; getType returns it for every instance.
   */
  public static final Type TYPE = Sys.loadType(BReportJsBuild.class);
}
