/*
 * Holds five persisted settings as a Niagara struct: an on/off switch, a retention count in days
 * with a minimum facet of 1, two format flags and a time zone. Each property is declared both in
 * the NiagaraProperties annotation and as a static Property field with matching defaults. Each
 * getter and setter reads or writes its slot through the BStruct accessors.
 */
package com.tridium.jetty;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

@NiagaraProperties(
  {
    // The defaults and facets here match the newProperty calls below, so when one side changes,
    // change the other to keep them in step.
    @NiagaraProperty(
      name = "enabled",
      type = "boolean",
      defaultValue = "false"
    ),
    @NiagaraProperty(
      name = "retainDays",
      type = "int",
      defaultValue = "7",
      facets = {@Facet(name = "min", value = "1")}
    ),
    @NiagaraProperty(
      name = "extendedFormat",
      type = "boolean",
      defaultValue = "true"
    ),
    @NiagaraProperty(
      name = "logCookies",
      type = "boolean",
      defaultValue = "false"
    ),
    @NiagaraProperty(
      name = "logTimeZone",
      type = "BTimeZone",
      defaultValue = "BTimeZone.DEFAULT"
    )
  }
)
public final class BNCSARequestLog
  extends BStruct
{
////////////////////////////////////////////////////////////////
// enabled
////////////////////////////////////////////////////////////////

  public static final Property enabled = newProperty(0, false, null);

  // Flags of 0 on each newProperty call mean the slots get no special flags. Every setter passes a
  // null context.
  public boolean getEnabled() {return getBoolean(enabled);}
  public void setEnabled(boolean v) {setBoolean(enabled, v, null);}

////////////////////////////////////////////////////////////////
// retainDays
////////////////////////////////////////////////////////////////

  public static final Property retainDays = newProperty(0, 7, BFacets.make("min", 1));

  // The min facet of 1 is attached to the slot as metadata, and setRetainDays does no range check
  // of its own before calling setInt.
  public int getRetainDays() {return getInt(retainDays);}
  public void setRetainDays(int v) {setInt(retainDays, v, null);}

////////////////////////////////////////////////////////////////
// extendedFormat
////////////////////////////////////////////////////////////////

  public static final Property extendedFormat = newProperty(0, true, null);

  public boolean getExtendedFormat() {return getBoolean(extendedFormat);}
  public void setExtendedFormat(boolean v) {setBoolean(extendedFormat, v, null);}

////////////////////////////////////////////////////////////////
// logCookies
////////////////////////////////////////////////////////////////

  public static final Property logCookies = newProperty(0, false, null);

  public boolean getLogCookies() {return getBoolean(logCookies);}
  public void setLogCookies(boolean v) {setBoolean(logCookies, v, null);}

////////////////////////////////////////////////////////////////
// logTimeZone
////////////////////////////////////////////////////////////////

  public static final Property logTimeZone = newProperty(0, BTimeZone.DEFAULT, null);

  // get returns the slot's value as a generic Baja value, so it is cast back to BTimeZone here.
  public BTimeZone getLogTimeZone() {return (BTimeZone)get(logTimeZone);}
  public void setLogTimeZone(BTimeZone v) {set(logTimeZone, v, null);}

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() {return TYPE;}
  // Sys.loadType registers this class with the type system when the class loads, and getType
  // returns that one shared instance for every BNCSARequestLog.
  public static final Type TYPE = Sys.loadType(BNCSARequestLog.class);

}
