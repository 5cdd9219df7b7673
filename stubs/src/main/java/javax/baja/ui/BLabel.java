// Stand-in for the host framework: a widget showing a text.
package javax.baja.ui;

public class BLabel
  extends BWidget
{
  public BLabel(String text) { this.text = text; }

  public String getText() { return text; }
  protected String describe() { return "label: " + text; }

  private String text;
  public BLabel() { this(""); }
  public void setText(String text) { this.text = text; }
}
