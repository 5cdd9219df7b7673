// Stand-in for the host framework: a column of texts and widgets, each at the indent of when it was added.
package com.tridium.platform.ui.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.util.LexiconText;

public class BIndentPane extends BWidget
{
  public void add(String text) { add(new BLabel(text)); }
  public void add(LexiconText text) { add(text.getText()); }
  public void add(BWidget w)
  {
    if (level == 0) { add("item?", w); return; }
    BWidget indented = new BWidget() { protected String describe() { return "indent"; } };
    indented.add("item", w);
    BWidget holder = indented;
    for (int i = 1; i < level; ++i) { BWidget outer = new BWidget() { protected String describe() { return "indent"; } }; outer.add("indent", holder); holder = outer; }
    add("indent?", holder);
  }

  public void indent() { ++level; }
  public void unindent() { if (level > 0) --level; }

  private int level;
}
