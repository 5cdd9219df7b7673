// Stand-in for the host framework: style classes of widgets (as a style sheet selects them).
package com.tridium.ui.theme.custom.nss;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import javax.baja.ui.BWidget;

public final class StyleUtils
{
  private StyleUtils() {}

  public static synchronized void addStyleClass(BWidget w, String styleClass) { CLASSES.computeIfAbsent(w, k -> new LinkedHashSet<>()).add(styleClass); }
  public static synchronized Set<String> getStyleClasses(BWidget w) { return CLASSES.getOrDefault(w, Collections.emptySet()); }

  private static final Map<BWidget, Set<String>> CLASSES = new WeakHashMap<>();
}
