// Stand-in for the host framework: a pane with a title above its content.
package javax.baja.ui.util;

import javax.baja.sys.BString;
import javax.baja.ui.BWidget;

public class BTitlePane extends BWidget
{
  public BTitlePane(String title, BWidget content) { this.title = title; add("content", content); }
  protected String describe() { return "title: " + title; }
  private final String title;
}
