// Stand-in for the host framework: a licensed feature with its attributes.
package javax.baja.license;

import java.util.Map;

public class Feature
{
  public Feature(String vendor, String name, Map<String, String> attrs) { this.vendor = vendor; this.name = name; this.attrs = attrs; }

  public String getVendorName() { return vendor; }
  public String getFeatureName() { return name; }
  public String get(String key, String def) { return attrs.getOrDefault(key, def); }
  public boolean getb(String key, boolean def) { String v = attrs.get(key); return v == null ? def : Boolean.parseBoolean(v); }

  private final String vendor;
  private final String name;
  private final Map<String, String> attrs;

  public String get(String key) { return attrs.get(key); }
}
