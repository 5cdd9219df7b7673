/*
 * Supplies the BajaScript type extension for baja:PasswordStrength, on which it is registered as
 * an agent. It hands out one fixed JsInfo that names PasswordStrength.js inside the webEditors
 * build.
 */
package com.tridium.webeditors.baja;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.bajascript.BBajaScriptTypeExt;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIOffline;
import javax.baja.web.js.JsInfo;

/**
 * BPasswordStrengthTypeExt provides the BajaScript type extension for BPasswordStrength
 *
 *
 */
@NiagaraType(
  agent = @AgentOn( types = { "baja:PasswordStrength" } )
)

@NiagaraSingleton

public final class BPasswordStrengthTypeExt extends BBajaScriptTypeExt implements BIOffline
{
  // Private, so INSTANCE stays the only object of this class.
  private BPasswordStrengthTypeExt() {}

  public static final BPasswordStrengthTypeExt INSTANCE = new BPasswordStrengthTypeExt();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPasswordStrengthTypeExt.class);

  // Ignores the context, so every caller gets the same JsInfo.
  @Override public JsInfo getTypeExtJs(Context cx) { return jsInfo; }

  // Pairs the script ORD with BWebEditorsJsBuild.TYPE, which ties the script to that module's
  // built file.
  private static final JsInfo jsInfo = JsInfo.make(BOrd.make("module://webEditors/rc/baja/PasswordStrength.js"), BWebEditorsJsBuild.TYPE);
}
