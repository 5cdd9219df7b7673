// Stand-in for the host framework: conversions of JSON values to Java collections.
package com.tridium.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JSONUtil
{
  private JSONUtil() {}

  /** The elements of the array, in order, as a list that cannot be changed. */
  @SuppressWarnings("unchecked")
  public static <T> List<T> toUnmodifiableList(JSONArray array)
  {
    List<T> l = new ArrayList<>();
    for (int i = 0; i < array.length(); ++i) l.add((T)array.get(i));
    return Collections.unmodifiableList(l);
  }
}
