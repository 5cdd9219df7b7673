// Stand-in for the host framework: a pane showing several lines of text.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BTextEditorPane
  extends BWidget
{
  public BTextEditorPane(String text, int rows, int columns, boolean editable) { this.text = text; }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
  protected String describe() { return "text: " + text.replace("\n", " / "); }

  private String text;
}
