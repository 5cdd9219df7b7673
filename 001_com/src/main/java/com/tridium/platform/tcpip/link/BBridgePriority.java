/*
 * Frozen enum of bridge priorities in which each tag's ordinal is the priority value itself rather
 * than a position, so the sixteen ordinals run from 0 to 61440 in steps of 4096 and the gaps
 * between them hold no members. Lookups by number or by tag go through the range shared by every
 * instance.
 */
package com.tridium.platform.tcpip.link;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Bridge priority levels; each ordinal is the priority value.
 * The default is bridgePriority49152.
 */

@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "bridgePriority0", ordinal = 0),
    @Range(value = "bridgePriority4096", ordinal = 4096),
    @Range(value = "bridgePriority8192", ordinal = 8192),
    @Range(value = "bridgePriority12288", ordinal = 12288),
    @Range(value = "bridgePriority16384", ordinal = 16384),
    @Range(value = "bridgePriority20480", ordinal = 20480),
    @Range(value = "bridgePriority24576", ordinal = 24576),
    @Range(value = "bridgePriority28672", ordinal = 28672),
    @Range(value = "bridgePriority32768", ordinal = 32768),
    @Range(value = "bridgePriority36864", ordinal = 36864),
    @Range(value = "bridgePriority40960", ordinal = 40960),
    @Range(value = "bridgePriority45056", ordinal = 45056),
    @Range(value = "bridgePriority49152", ordinal = 49152),
    @Range(value = "bridgePriority53248", ordinal = 53248),
    @Range(value = "bridgePriority57344", ordinal = 57344),
    @Range(value = "bridgePriority61440", ordinal = 61440)
  },
  defaultValue = "bridgePriority49152"
)
public final class BBridgePriority
  extends BFrozenEnum
{
  // Private, so the sixteen static instances below are the only members.
  private BBridgePriority(int ordinal) { super(ordinal); }

//region Enum range ordinals
  public final static int BRIDGE_PRIORITY_0          = 0;
  // Each constant must equal an ordinal in the @NiagaraEnum range above, because lookups by value
  // use these numbers. Each is a multiple of 4096; for example the default is 12 × 4096 = 49152.
  public final static int BRIDGE_PRIORITY_4096       = 4096;
  // 8192 is 2 × 4096; each following constant adds one more step of 4096.
  public final static int BRIDGE_PRIORITY_8192       = 8192;
  public final static int BRIDGE_PRIORITY_12288      = 12288;
  public final static int BRIDGE_PRIORITY_16384      = 16384;
  public final static int BRIDGE_PRIORITY_20480      = 20480;
  public final static int BRIDGE_PRIORITY_24576      = 24576;
  public final static int BRIDGE_PRIORITY_28672      = 28672;
  // 32768 is 8 × 4096, the midpoint step of the sixteen.
  public final static int BRIDGE_PRIORITY_32768      = 32768;
  public final static int BRIDGE_PRIORITY_36864      = 36864;
  public final static int BRIDGE_PRIORITY_40960      = 40960;
  public final static int BRIDGE_PRIORITY_45056      = 45056;
  public final static int BRIDGE_PRIORITY_49152      = 49152;
  public final static int BRIDGE_PRIORITY_53248      = 53248;
  public final static int BRIDGE_PRIORITY_57344      = 57344;
  // The largest value, 15 × 4096; the next step, 65536, is not in the range.
  public final static int BRIDGE_PRIORITY_61440      = 61440;
  
//endregion
  
//region Enum range

  /**
   * Priority Level 0
   */
  public final static BBridgePriority bridgePriority0 = new BBridgePriority(BRIDGE_PRIORITY_0);
  /**
   * Priority Level 4096
   */
  public final static BBridgePriority bridgePriority4096 = new BBridgePriority(BRIDGE_PRIORITY_4096);
  /**
   * Priority Level 8192
   */
  public final static BBridgePriority bridgePriority8192 = new BBridgePriority(BRIDGE_PRIORITY_8192);
  /**
   * Priority Level 12288
   */
  public final static BBridgePriority bridgePriority12288 = new BBridgePriority(BRIDGE_PRIORITY_12288);
  /**
   * Priority Level 16384
   */
  public final static BBridgePriority bridgePriority16384 = new BBridgePriority(BRIDGE_PRIORITY_16384);
  /**
   * Priority Level 20480
   */
  public final static BBridgePriority bridgePriority20480 = new BBridgePriority(BRIDGE_PRIORITY_20480);
  /**
   * Priority Level 24576
   */
  public final static BBridgePriority bridgePriority24576 = new BBridgePriority(BRIDGE_PRIORITY_24576);
  /**
   * Priority Level 28672
   */
  public final static BBridgePriority bridgePriority28672 = new BBridgePriority(BRIDGE_PRIORITY_28672);
  /**
   * Priority Level 32768
   */
  public final static BBridgePriority bridgePriority32768 = new BBridgePriority(BRIDGE_PRIORITY_32768);
  /**
   * Priority Level 36864
   */
  public final static BBridgePriority bridgePriority36864 = new BBridgePriority(BRIDGE_PRIORITY_36864);
  /**
   * Priority Level 40960
   */
  public final static BBridgePriority bridgePriority40960 = new BBridgePriority(BRIDGE_PRIORITY_40960);
  /**
   * Priority Level 45056
   */
  public final static BBridgePriority bridgePriority45056 = new BBridgePriority(BRIDGE_PRIORITY_45056);
  /**
   * Priority Level 49152
   */
  public final static BBridgePriority bridgePriority49152 = new BBridgePriority(BRIDGE_PRIORITY_49152);
  /**
   * Priority Level 53248
   */
  public final static BBridgePriority bridgePriority53248 = new BBridgePriority(BRIDGE_PRIORITY_53248);
  /**
   * Priority Level 57344
   */
  public final static BBridgePriority bridgePriority57344 = new BBridgePriority(BRIDGE_PRIORITY_57344);
  /**
   * Priority Level 61440
   */
  public final static BBridgePriority bridgePriority61440 = new BBridgePriority(BRIDGE_PRIORITY_61440);
  
  // Looks up by priority value, not by index: make(4096) returns bridgePriority4096, while make(1)
  // matches no ordinal in the range. Any instance could supply the range; bridgePriority0 is used
  // because it is the first.
  public static BBridgePriority make(int ordinal)
  {
    return (BBridgePriority)bridgePriority0.getRange().get(ordinal, false);
  }

  // The tag is the member name with its number as text, such as "bridgePriority8192", not the bare
  // number.
  public static BBridgePriority make(String tag)
  {
    return (BBridgePriority)bridgePriority0.getRange().get(tag);
  }

//endregion
  
//region Type

  public static final BBridgePriority DEFAULT = bridgePriority49152;

  public Type getType() { return TYPE; }
  // Loaded once when the class initializes; getType returns this same instance for every member.
  public static final Type TYPE = Sys.loadType(BBridgePriority.class);

//endregion
  
}
