// Stand-in for the host framework: the lengths of the named BACnet bit strings.
package javax.baja.bacnet.util;

import java.util.Map;

public final class BacnetBitStringUtil
{
  private static final Map<String, Integer> LENGTHS = Map.of("BacnetServicesSupported", 41, "BacnetObjectTypesSupported", 28, "BacnetStatusFlags", 4);

  public static int getBitStringLength(String name)
  {
    Integer n = LENGTHS.get(name);
    if (n == null) throw new IllegalArgumentException("unknown bit string " + name);
    return n;
  }

  private BacnetBitStringUtil() {}
}
