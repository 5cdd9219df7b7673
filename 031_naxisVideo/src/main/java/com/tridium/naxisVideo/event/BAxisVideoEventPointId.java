package com.tridium.naxisVideo.event;

import com.tridium.naxisVideo.datatypes.BReadParams;
import com.tridium.ndriver.util.SfUtil;
import com.tridium.videoDriver.enums.BVideoEventTypesEnum;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Point id of an Axis video event proxy. Its non-hidden properties make up its string form, and
 * equivalence of two ids decides isExisting and groupWith. By default eventServer and motionWindow
 * hold fixed names, both actions are empty, and the event type is customEvent. The proxy ext
 * reports that event type as its own.
 */
public class BAxisVideoEventPointId
  extends BReadParams
{
  public static final Lexicon LEX = Lexicon.make(BAxisVideoEventPointId.class);

  ///////////////////////////////////////////////////////////////
  // EventServer
  ///////////////////////////////////////////////////////////////

  /** Slot for the {@code eventServer} property. */
  public static final Property eventServer = newProperty(0, "Niagara AX Server", SfUtil.incl("ed.un"));

  /**
   * Get the {@code eventServer} property.
   * @see #eventServer
   */
  public String getEventServer() { return getString(eventServer); }

  /**
   * Set the {@code eventServer} property.
   * @see #eventServer
   */
  public void setEventServer(String v) { setString(eventServer,v,null); }

  ///////////////////////////////////////////////////////////////
  // MotionWindow
  ///////////////////////////////////////////////////////////////

  /** Slot for the {@code motionWindow} property. */
  public static final Property motionWindow = newProperty(0, "Niagara AX Window", SfUtil.incl("ed.un"));

  /**
   * Get the motionWindow property.
   */
  public String getMotionWindow() { return getString(motionWindow); }

  /**
   * Set the motionWindow property. A new value changes equivalence, so this id stops grouping with
   * ids that keep the old value.
   */
  public void setMotionWindow(String v) { setString(motionWindow,v,null); }

  ///////////////////////////////////////////////////////////////
  // Action Start
  ///////////////////////////////////////////////////////////////

  /** Slot for the {@code actionStart} property. */
  public static final Property actionStart = newProperty(0, "", SfUtil.incl("ed.un"));

  /**
   * Get the {@code actionStart} property.
   * @see #actionStart
   */
  public String getActionStart() { return getString(actionStart); }

  /**
   * Set the actionStart property. It starts out empty.
   */
  public void setActionStart(String v) { setString(actionStart,v,null); }

  ///////////////////////////////////////////////////////////////
  // Action Stop
  ///////////////////////////////////////////////////////////////

  /** Slot for the {@code actionStop} property. */
  public static final Property actionStop = newProperty(0, "", SfUtil.incl("ed.un"));

  /**
   * Get the {@code actionStop} property.
   * @see #actionStop
   */
  public String getActionStop() { return getString(actionStop); }

  /**
   * Set the {@code actionStop} property.
   * @see #actionStop
   */
  public void setActionStop(String v) { setString(actionStop,v,null); }

  ///////////////////////////////////////////////////////////////
  // Niagara Event Type
  ///////////////////////////////////////////////////////////////

  /** Slot for the {@code niagaraEventType} property. */
  public static final Property niagaraEventType = newProperty(0, BVideoEventTypesEnum.customEvent, SfUtil.incl("ed.un"));

  /**
   * Get the {@code niagaraEventType} property.
   * @see #niagaraEventType
   */
  public BVideoEventTypesEnum getNiagaraEventType() { return (BVideoEventTypesEnum)get(niagaraEventType); }

  /**
   * Set the {@code niagaraEventType} property.
   * @see #niagaraEventType
   */
  public void setNiagaraEventType(BVideoEventTypesEnum v) { set(niagaraEventType,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /**
   * Type
   */
  public static final Type TYPE=Sys.loadType(BAxisVideoEventPointId.class);
  
}
