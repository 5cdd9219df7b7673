// Stand-in for the host framework: a report of named resource figures.
package com.tridium.sys.resource;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceReport
{
  public void put(String key, String value) { values.put(key, value); }
  public String get(String key) { return values.get(key); }
  public Map<String, String> getValues() { return values; }
  public String toString() { return values.toString(); }

  private final Map<String, String> values = new LinkedHashMap<>();
}
