/*
 * Checks the encoding rules without a station. It covers numeric datapoint encoding and decoding
 * in BKnxNumericProxyExt, the mapping from dimension to size in BKnxDimensionEnum, group address
 * text in EibUtil and BGroupAddress, and building and parsing cEMI frames. Expected bytes are
 * written as fixed hex strings, so any change to a byte layout shows up as a string mismatch.
 */
package com.tridium.eibnetIp;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.eibnetIp.datatypes.BGroupAddress;
import com.tridium.eibnetIp.enums.BKnxDataTypeEnum;
import com.tridium.eibnetIp.enums.BKnxDimensionEnum;
import com.tridium.eibnetIp.messages.CEmiMessage;
import com.tridium.eibnetIp.messages.LDataCon;
import com.tridium.eibnetIp.messages.LDataInd;
import com.tridium.eibnetIp.messages.LDataReq;
import com.tridium.eibnetIp.point.BKnxNumericProxyExt;
import com.tridium.eibnetIp.util.EibUtil;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** The rules under the jobs: datapoint codec, group addresses, cEMI frames. */
class KnxRulesTest
{
  /**
   * Converts between bytes and lowercase hex text, which is the form of every expected frame
   * below.
   */
  static byte[] hex(String s) { return HexFormat.of().parseHex(s); }
  static String hex(byte[] b) { return HexFormat.of().formatHex(b); }

  @Test
  void datapointsEncodeAndDecode()
  {
    // 21.0 is 2100 hundredths, which is above the 11-bit mantissa limit of 2047. Exponent 1 halves
    // it to mantissa 1050 (0x41A), giving 0x0c1a.
    assertEquals("0c1a", hex(BKnxNumericProxyExt.encode(21.0, BKnxDimensionEnum.dpt9001_temperature)));
    // -1.0 is -100 hundredths. Its 11-bit two's complement is 1948 (0x79C), and adding the sign
    // bit gives 0x879c.
    assertEquals("879c", hex(BKnxNumericProxyExt.encode(-1.0, BKnxDimensionEnum.dpt9001_temperature)));
    assertEquals(-1.0, BKnxNumericProxyExt.decode(hex("879c"), BKnxDimensionEnum.dpt9001_temperature), 1e-6);
    // 50 percent scales to 127.5 out of 255 and is rounded to 128 (0x80); 0xff decodes back to 100
    // percent.
    assertEquals("80", hex(BKnxNumericProxyExt.encode(50, BKnxDimensionEnum.dpt5001_scaling)));
    assertEquals(100.0, BKnxNumericProxyExt.decode(hex("ff"), BKnxDimensionEnum.dpt5001_scaling), 1e-9);
    // The same two bytes decode as signed for DPT 8, giving -2, and as unsigned for DPT 7, giving
    // 65534.
    assertEquals(-2.0, BKnxNumericProxyExt.decode(hex("fffe"), BKnxDimensionEnum.dpt8001_pulsesDifference));
    assertEquals(65534.0, BKnxNumericProxyExt.decode(hex("fffe"), BKnxDimensionEnum.dpt7001_pulses));
    assertEquals(4294967295.0, BKnxNumericProxyExt.decode(hex("ffffffff"), BKnxDimensionEnum.dpt12001_counterPulsesUnsigned));
    // DPT 14 is a four-byte float, so 1.5 survives a round trip exactly.
    assertEquals(1.5, BKnxNumericProxyExt.decode(BKnxNumericProxyExt.encode(1.5, BKnxDimensionEnum.dpt14056_power), BKnxDimensionEnum.dpt14056_power));
    // One byte is too short for a two-byte type, and a string dimension cannot be encoded from a
    // number.
    assertThrows(IllegalArgumentException.class, () -> BKnxNumericProxyExt.decode(hex("0c"), BKnxDimensionEnum.dpt9001_temperature));
    assertThrows(IllegalArgumentException.class, () -> BKnxNumericProxyExt.encode(1, BKnxDimensionEnum.dpt16000_stringAscii));
  }

  @Test
  void negativeFloatAtTheMantissaLimitKeepsItsValue()
  {
    // -20.49 is -2049 hundredths, one past the 11-bit mantissa, so the exponent must go up to 1
    assertEquals("8bff", hex(BKnxNumericProxyExt.encode(-20.49, BKnxDimensionEnum.dpt9001_temperature)));
    // -2049 divided by 2 is -1024.5, which rounds to -1025: the sign bit plus 1023 (0x3FF). So
    // -20.49 reads back as -1025 × 0.02 = -20.5.
    assertEquals(-20.5, BKnxNumericProxyExt.decode(hex("8bff"), BKnxDimensionEnum.dpt9001_temperature), 1e-6);
  }

  @Test
  void dimensionsBelongToTheirSize()
  {
    assertEquals(BKnxDataTypeEnum.size2byte, BKnxDimensionEnum.dpt9001_temperature.getDataType());
    assertEquals(BKnxDataTypeEnum.size4bit, BKnxDimensionEnum.dpt3007_controlDimming.getDataType());
    assertEquals(BKnxDataTypeEnum.size1byte, BKnxDimensionEnum.unknown_1byte.getDataType());
    assertSame(BKnxDimensionEnum.dpt5001_scaling, BKnxDimensionEnum.make(5001));
    // Every ordinal in the dimension range must be accepted by the size that its dimension maps
    // to.
    for (int o : BKnxDimensionEnum.DEFAULT.getRange().getOrdinals())
      assertTrue(BKnxDimensionEnum.make(o).getDataType().isDimensionOrdinalValid(o), "ordinal " + o);
  }

  @Test
  void groupAddressesParse()
  {
    // Three-level addresses pack the main group into 5 bits, the middle group into 3 bits and the
    // rest into 8 bits: (1<<11)|(2<<8)|3 = 0x0A03. Two-level addresses put the whole rest in the
    // low 11 bits.
    assertEquals(0x0A03, EibUtil.groupStringToInteger("1/2/3"));
    assertEquals((3 << 11) | 300, EibUtil.groupStringToInteger("3/300"));
    // A main group above 15 and an empty middle part are both rejected.
    assertFalse(EibUtil.isValidGroupAddress("16/0/1"));
    assertFalse(EibUtil.isValidGroupAddress("1//1"));
    assertEquals("1/2/3", new BGroupAddress(0x0A03).getAddress());
  }

  @Test
  void cemiFramesBuildAndParse() throws Exception
  {
    LDataReq read = new LDataReq(new BGroupAddress("1/0/1"));
    // Message code 0x11, no additional info, the control bytes, source 0000, destination 0x0801
    // for 1/0/1, and the APDU. The length byte is one less than the APDU size: 1 for the two-byte
    // read, and 3 for the write carrying two data bytes.
    assertEquals("1100bce000000801010000", hex(read.toBytes()));
    LDataReq write = new LDataReq(new BGroupAddress("2/0/1"), hex("0c1a"), true);
    assertEquals("1100bce0000010010300800c1a", hex(write.toBytes()));

    // Code 0x29 is an indication. Source 0x110a reads as 1.1.10, and the value 1 sits in the low
    // six bits of the APCI byte 0x81.
    CEmiMessage ind = CEmiMessage.fromBytes(hex("2900bce0110a0801010081"));
    assertTrue(ind instanceof LDataInd);
    assertEquals(0x0801, ind.getDestination().toInteger());
    assertEquals("1.1.10", ind.getSource().getAddress());
    assertArrayEquals(new byte[] { 1 }, ((LDataInd)ind).getData());
    // An APCI of 0x40 marks a response, which carries its data after the two APCI bytes.
    LDataInd resp = (LDataInd)CEmiMessage.fromBytes(hex("2900bce0110a10010300400c1a"));
    assertEquals(0x40, resp.getAppControlField());
    assertArrayEquals(hex("0c1a"), resp.getData());

    // Code 0x2e is a confirmation. The only difference between these two frames is bit 0 of the
    // first control byte (bc against bd), and that bit marks the confirm error.
    assertFalse(((LDataCon)CEmiMessage.fromBytes(hex("2e00bce0000008010100 00".replace(" ", "")))).isConfirmError());
    assertTrue(((LDataCon)CEmiMessage.fromBytes(hex("2e00bde00000080101 0000".replace(" ", "")))).isConfirmError());
    // An unknown message code gives null rather than an exception.
    assertNull(CEmiMessage.fromBytes(hex("3300")));
  }
}
