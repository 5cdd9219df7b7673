// Stand-in for the host framework: a fox message of named text fields.
package com.tridium.fox.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class FoxMessage
{
  public void add(String name, String value) { fields.put(name, value); }
  public String getString(String name) { return fields.get(name); }
  public String toString() { return fields.toString(); }

  private final Map<String, String> fields = new LinkedHashMap<>();
}
