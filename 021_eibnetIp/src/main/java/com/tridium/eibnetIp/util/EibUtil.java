package com.tridium.eibnetIp.util;

import com.tridium.eibnetIp.datatypes.BKnxTime;

import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.baja.sys.BAbsTime;

/**
 * This class defines various static methods that can used as
 * utility methods in many classes.
 * 
 */
public final class EibUtil
{

  /**
   * Converts an integer representation of a group address
   * into a human readable string representation.
   * (e.g. 2560 = "1/2/0")
   *
   * @param group Group address as integer
   * @param notation Group address notation (either 2 or 3 level)
   * @return The group address as string
   */
  public static String groupIntegerToString(int group, int notation)
  {
    // Any notation other than 2 is treated as three-level. The two-level form takes bits 11-14 as
    // the main group and the low 11 bits as the subgroup.
    if (notation == 2)
    {
      int mainGroup   = (group & 0x7800) >>> 11;
      int subGroup   = (group & 0x07FF);
      return "" + mainGroup + "/" + subGroup;
    }
    else
    {
      // Three-level layout puts main in bits 11-14, middle in bits 8-10 and sub in the low byte.
      // Bit 15 is ignored. 2560 = 0x0A00 gives 1/2/0.
      int mainGroup   = (group & 0x7800) >>> 11;
      int middleGroup = (group & 0x0700) >>> 8;
      int subGroup   = (group & 0xFF);
      return "" + mainGroup + "/" + middleGroup + "/" + subGroup;
    }
  }

  /**
   * Converts an integer representation of a group address
   * into a human readable string representation.
   * (e.g. 2560 = "1/2/0")
   *
   * @param group Group address as integer
   * @return The group address as string
   */
  public static String groupIntegerToString(int group)
  {
    return groupIntegerToString(group, 3);
  }

  /**
   * Converts a human readable string representation of a group address
   * into an integer representation of a group address.
   * (e.g. group "1/2/0" = "2560")
   * Throws an IllegalArgumentException if the string is
   * incorrectly formatted.
   *
   * @param groupString Group address
   * @return Group address as integer
   */
  public static int groupStringToInteger(String groupString)
    throws IllegalArgumentException
  {
    int decimalPoint1  = groupString.indexOf("/");
    int decimalPoint2  = groupString.indexOf("/", decimalPoint1+1);

    // Rejects a missing or leading slash (index -1 or 0) and an empty middle field such as "1//2".
    // A null string throws NullPointerException.
    if ((decimalPoint1 < 1) | (decimalPoint2 == decimalPoint1+1))
      throw new IllegalArgumentException("incorrectly formatted group address");
    // Any non-numeric field ends as IllegalArgumentException. This includes an empty field after a
    // trailing slash and a field holding a further slash.
    try
    {
      if (decimalPoint2 == -1)
      {
        // Two-level notation
        Integer mainGroup = new Integer(groupString.substring(0, decimalPoint1));
        Integer subGroup = new Integer(groupString.substring(decimalPoint1+1));
        // Two-level packs a 4-bit main and an 11-bit sub: "1/512" = (1 << 11) | 512 = 2560, the
        // same value as "1/2/0".
        if ((mainGroup.intValue() < 0) | (subGroup.intValue() < 0) | (mainGroup.intValue() > 0xF) | (subGroup.intValue() > 0x7FF))
          throw new IllegalArgumentException("group value out of range");
        // construct integer from two fields
        int groupAddress = (mainGroup.intValue() << 11) | subGroup.intValue();
        return groupAddress;
      }
      else
      {
        Integer digit1 = new Integer(groupString.substring(0, decimalPoint1));
        Integer digit2 = new Integer(groupString.substring(decimalPoint1+1, decimalPoint2));
        Integer digit3 = new Integer(groupString.substring(decimalPoint2+1));
        if ((digit1.intValue() < 0) | (digit2.intValue() < 0) | (digit3.intValue() < 0) | (digit1.intValue() > 0xF) | (digit2.intValue() > 0x7) | (digit3.intValue() > 0xFF))
          throw new IllegalArgumentException("group value out of range");
        // construct integer from three fields
        int groupAddress = (digit1.intValue() << 11) | (digit2.intValue() << 8) | digit3.intValue();
        return groupAddress;
      }
    }
    catch (NumberFormatException e)
    {
      throw new IllegalArgumentException("group value field1 not a number");
    }
  }
  
  /**
   * This method determines whether a string can be a valid
   * representation of a group address, i.e. can be converted
   * to an integer group address without an exception being thrown.
   * 
   *
   * @param gp Group address as String
   * @return true if valid, false otherwise
   */
  public static boolean isValidGroupAddress(String gp)
  {
	  // Any exception counts as invalid, so null and malformed strings both return false.
	  try{
		  groupStringToInteger(gp);
	  } catch(Exception e) {
		  return false;
	  }
	  return true;
  }

  /**
   * Converts the individual address from an integer representation
   * into a human readable string representation.
   * (e.g. 4353 = "1.1.1" )
   *
   * @param addr address of type int.
   * @return String representation of the individual address.
   */
  public static String individualIntegerToString(int addr)
  {
    // Area and line take 4 bits each and the device takes the low byte: 4353 = 0x1101 gives 1.1.1.
    int left = (addr & 0xF000) >>> 12;
    int middle = (addr & 0x0F00) >>> 8;
    int right = (addr & 0xFF);

    return (left + "." + middle + "." + right);
  }

  public static String byteArrayIpToStringIp(byte[] ip)
  {
    // Masking with 0xFF undoes byte sign extension, so 0xC0 prints as 192, not -64. The array
    // needs at least four bytes, and extra bytes are ignored.
    return Integer.toString(ip[0] & 0xFF) + "." +
           Integer.toString(ip[1] & 0xFF) + "." +
           Integer.toString(ip[2] & 0xFF) + "." +
           Integer.toString(ip[3] & 0xFF);
  }

  public static byte[] stringIpToByteArrayIp(String ipString)
      throws UnknownHostException
  {
    if ((ipString == null) || ipString.equals("")) {
      throw new UnknownHostException("Invalid IP address! " + ipString);
    }
    StringTokenizer st = new StringTokenizer(ipString, ".");
    if (st.countTokens() != 4) {
      throw new UnknownHostException("Invalid IP address! " + ipString);
    }

    int octet1;
    int octet2;
    int octet3;
    int octet4;

    try
    {
      octet1 = Integer.parseInt(st.nextToken());
      octet2 = Integer.parseInt(st.nextToken());
      octet3 = Integer.parseInt(st.nextToken());
      octet4 = Integer.parseInt(st.nextToken());
    }
    catch (NumberFormatException e)
    {
      throw new UnknownHostException("Invalid IP address! " + ipString);

    }
    if ((octet1 < 0) || (octet1 > 255)) {
      throw new UnknownHostException("Invalid IP address! " + ipString);
    }
    if ((octet2 < 0) || (octet2 > 255)) {
      throw new UnknownHostException("Invalid IP address! " + ipString);
    }
    if ((octet3 < 0) || (octet3 > 255)) {
      throw new UnknownHostException("Invalid IP address! " + ipString);
    }
    if ((octet4 < 0) || (octet4 > 255)) {
      throw new UnknownHostException("Invalid IP address! " + ipString);
    }
    // The cast keeps the bit pattern, so 192 is stored as the byte -64.
    byte[] ip = {(byte)octet1, (byte)octet2, (byte)octet3, (byte)octet4};
    return ip;
  }

   public static final int ipHash(byte[] ip)
   {
    int ipHash;
    // lsb
    ipHash = (ip[3] & 0xFF);
    ipHash = ipHash | ((ip[2] << 8) & 0xFF00);
    ipHash = ipHash | ((ip[1] << 16) & 0xFF0000);
    ipHash = ipHash | ((ip[0] << 24) & 0xFF000000);
    // msb
    return ipHash;
  }
   
   /**
    *   Returns a float number from two octets (byte)
    *   It accepts a byte array with the size of 2
    * @param data 2 long Byte array
    *   
    */
   public static float getFloat16Value(byte[] data ) throws IllegalArgumentException{
   int dataBits, expValue, mantValue;
   float floatValue;
   boolean signBitSet;

   // Check length
   if (data.length != 2 ) {
	 throw new IllegalArgumentException( "Invalid data length for float value" );
   }

   // Sign is in bit 15, exponent in bits 11-14, and the mantissa in the low 11 bits. Value = 0.01
   // * M * 2^E, with M read as 12-bit two's complement.
   dataBits = ( ( data[ 0 ] & 0xFF ) << 8 ) | ( data[ 1 ] & 0xFF );

   signBitSet = ( ( dataBits & 0x8000 ) == 0x8000 );
   mantValue = ( dataBits & 0x07FF );
   expValue = ( ( dataBits >>> 11 ) & 0x0F );

   if ( signBitSet ) {
	 // complement mantissa if negative sign, as it is stored as a 2's complement
	 mantValue = ( ( ~( dataBits & 0x07FF ) ) & 0x07FF ) + 1;
   }

   // For example, 0x07 0xD0 is M = 2000, E = 0, giving 20.0. 0x87 0x9C has mantissa bits 0x79C,
   // which complement to 100, giving -1.0.
   floatValue = ( float ) ( ( mantValue / 100.0 ) * ( ( float ) Math.pow( 2, expValue ) ) );

   if ( signBitSet ) {
	 floatValue = -1 * floatValue;
   }
   return floatValue;
   }
   
   /**
    *   Returns a float number from four octets (byte)
    *   It accepts a byte array with the size of 4
    * @param data 4 long Byte array
    *   
    */   
   public static float getFloat32Value(byte[] data)
   		throws IllegalArgumentException{
		   int dataBits;
		   float ret;
		   
		  if (data.length!=4)
		  	throw new IllegalArgumentException("Invalid data length for float value");
		  // Big-endian IEEE 754 single precision.
		  dataBits = ((data[0]&0xFF)<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | (data[3]&0xFF);
		  ret = Float.intBitsToFloat(dataBits);    
		  return ret;
   }
   
   
   /**
    *   Returns a two octet byte array
    *   @param paramValue represents the number converted to be written
    * 
    *   Values above 670760.96 or below -671088.64 are clamped to these limits.
    */
   public static byte[] encodeFloat16ToBytes(double paramValue){
   boolean signBitSet = false;
   byte[] ret = new byte[2];
   int expValue = 0, mantValue=0;
   
   // Limit
   if (paramValue < -671088.64 ){ 
      // The limits are 2047 * 2^15 / 100 and -2048 * 2^15 / 100, the extremes of the 2-byte
      // format. They keep the exponent within 4 bits.
      paramValue = -671088.64;
   }
   if (paramValue > 670760.96 ){
       paramValue = 670760.96;
   }
   
   // Truncates toward zero, so 20.567 becomes 2056 hundredths.
   mantValue = (int) (paramValue * 100);
   int results;
  
   // raise the exponent until the mantissa fits into 11 bits
   if ( paramValue >= 0 ) {
     signBitSet = false;
     results = mantValue;
     // For example, 21.0 gives 2100, which halves once to 1050 with exponent 1 and encodes as 0x0C
     // 0x1A.
     while ( results > 0x07FF ) {
       expValue = expValue+1;
       results = mantValue / (int) Math.pow(2, expValue);
     }
     mantValue = results;
   } else {
     signBitSet = true;
     // ~(n - 1) equals -n, so complementing |M| - 1 yields the low 11 bits of M in two's
     // complement. -1.0 gives 99, then 0x79C, and the bytes 0x87 0x9C.
     results = ( -mantValue - 1 );
     
     while ( results > 0x07FF ) {
       expValue = expValue + 1;
       results = ( -mantValue - 1 ) / (int) Math.pow(2, expValue);
     }
     mantValue = ( ( ~ results ) & 0x07FF );
   }
   
   int i=0x0;
   if (signBitSet) i = i | 0x8000;
   i = i | (expValue << 11);
   i = i | mantValue;
   
   ret[0] = (byte) ((i >>> 8) & 0xFF);
   ret[1] = (byte) (i & 0xFF);
   return ret;
   }
   /**
    *   Returns a four octet byte array
    *   @param paramValue represents the number converted to be written
    * 
    *   Values outside the float range (+/-3.4028234663852886E38) are clamped to it.
    */
   
   public static  byte[] encodeFloat32ToBytes(double paramValue){
	// Limit
        
        if (paramValue < -3.4028234663852886E38)paramValue = -3.4028234663852886E38;
        // Clamping to the largest finite float keeps the cast from producing infinity. Infinite
        // inputs are clamped too.
        if (paramValue > 3.4028234663852886E38)paramValue = 3.4028234663852886E38;
        
   		byte[] ret = new byte[4];
		int i;
		i = Float.floatToIntBits((float)paramValue);
		// Most significant byte first, matching getFloat32Value.
		ret[0] = (byte) ((i >>> 24) & 0xFF);
		ret[1] = (byte) ((i >>> 16) & 0xFF);
		ret[2] = (byte) ((i >>> 8) & 0xFF);
		ret[3] = (byte) (i & 0xFF);		
		return ret;
   }

    /**
     *   Encodes a KNX time (with day of week) into three octets.
     * @throws java.lang.IllegalArgumentException
     *   @param val the time to write
     */
  public static byte[] timeToBytes(BKnxTime val)
    throws IllegalArgumentException
  {
    int weekday;
    byte[] b = new byte[3];

    b[2] = (byte) val.getTime().getSecond();
    b[1] = (byte) val.getTime().getMinute();
    b[0] = (byte) val.getTime().getHour();
    weekday = val.getDayOfWeek().getOrdinal();
    // Octet 0 holds the hour in its low 5 bits and the day-of-week ordinal, unchanged, in bits
    // 5-7. The byte assignment drops any higher bits.
    b[0] |= ( weekday << 5 );

    return b;
  }
  
    /**
     *   Encodes a date into three octets (day, month, year of century).
     * @throws java.lang.IllegalArgumentException
     *   @param val the date to write
     */
  
  public static byte[] dateToBytes(BAbsTime val)
	throws IllegalArgumentException
  {
	// Octets are ordered day, month, year. The month is stored as getMonthOfYear returns it.
	byte[] bytesT = new byte[3];
    int year, month, day;

    // Only the last two digits of the year are kept, so the century is not encoded.
    year = val.getYear() % 100;
    bytesT[2] = (byte) year;

    month = val.getMonth().getMonthOfYear();
    bytesT[1] = (byte) month;

    day = val.getDay();
    bytesT[0] = (byte) day;

    return bytesT;
  }

 
}
