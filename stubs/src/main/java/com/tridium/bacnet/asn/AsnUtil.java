// Stand-in for the host framework: the ASN.1 application tag that encodes a value of a station type (-1 when none does).
package com.tridium.bacnet.asn;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Type;

public final class AsnUtil
{
  public static int getAsnType(Type t)
  {
    if (t.is(BBoolean.TYPE)) return AsnConst.ASN_BOOLEAN;
    if (t.is(BInteger.TYPE)) return AsnConst.ASN_INTEGER;
    if (t.is(BFloat.TYPE)) return AsnConst.ASN_REAL;
    if (t.is(BDouble.TYPE)) return AsnConst.ASN_DOUBLE;
    if (t.is(BEnum.TYPE)) return AsnConst.ASN_ENUMERATED;
    if (t.is(BString.TYPE)) return AsnConst.ASN_CHARACTER_STRING;
    return -1;
  }

  private AsnUtil() {}
}
