/*
 * Defines a frozen enumeration of connection types with one shared instance per value. The
 * ordinals are fixed integer constants rather than a contiguous sequence. Callers turn an ordinal
 * or a tag back into an instance through the two make methods, which look it up in the range
 * reached through the none instance. Display names come from this module's lexicon when an entry
 * exists and from the base enum otherwise.
 */
package com.tridium.eibnetIp.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
  * This enum represents the supported connection types.
  */
public final class BEibnetIpConnectionTypeEnum extends BFrozenEnum
{
  /**
   * The ordinals skip values, so not every integer from 0 to 8 is a member; 1, 2 and 5 have no
   * instance.
   */
  public static final int NONE              = 0;
    public static final int DEVICE_MANAGEMENT_CONNECTION = 3;
    public static final int TUNNEL_CONNECTION            = 4;
    public static final int REMLOG_CONNECTION            = 6;
    public static final int REMCONF_CONNECTION           = 7;
    public static final int OBJSVR_CONNECTION            = 8;

  public static final BEibnetIpConnectionTypeEnum none = new BEibnetIpConnectionTypeEnum(NONE);
    public static final BEibnetIpConnectionTypeEnum deviceManagementConnection = new BEibnetIpConnectionTypeEnum(DEVICE_MANAGEMENT_CONNECTION);
    public static final BEibnetIpConnectionTypeEnum tunnelConnection           = new BEibnetIpConnectionTypeEnum(TUNNEL_CONNECTION);
    public static final BEibnetIpConnectionTypeEnum remlogConnection           = new BEibnetIpConnectionTypeEnum(REMLOG_CONNECTION);
    public static final BEibnetIpConnectionTypeEnum remconfConnection          = new BEibnetIpConnectionTypeEnum(REMCONF_CONNECTION);
    public static final BEibnetIpConnectionTypeEnum objsvrConnection           = new BEibnetIpConnectionTypeEnum(OBJSVR_CONNECTION);

  public static BEibnetIpConnectionTypeEnum make(int ordinal)
  {
    // Every member shares one range, so none simply serves as the anchor for both lookups.
    return (BEibnetIpConnectionTypeEnum)none.getRange().get(ordinal, false);
  }

  public static BEibnetIpConnectionTypeEnum make(String tag)
  {
    return (BEibnetIpConnectionTypeEnum)none.getRange().get(tag);
  }

  private BEibnetIpConnectionTypeEnum(int ordinal)
  {
    super(ordinal);
  }

  public String getDisplayTag(Context cx)
  {
    try {
      String tag = getTag();
      // The lexicon key is the type name, a dot and the tag. A missing entry yields null, and any
      // exception thrown during the lookup is swallowed; both cases fall through to the base
      // display tag.
      String displayTag = Lexicon.make(TYPE.getModule(), cx).get(TYPE.getTypeName() + "." + tag);
      if (displayTag != null)
        return displayTag;
    }
    catch (Exception e) { }
    return super.getDisplayTag(cx);
  }

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BEibnetIpConnectionTypeEnum.class);
}
