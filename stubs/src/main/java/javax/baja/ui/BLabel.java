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

  // Added for the platform daemon views (040).
  public BLabel(String text, javax.baja.ui.enums.BHalign halign) { this(text); this.halign = halign; }
  public void setHalign(javax.baja.ui.enums.BHalign halign) { this.halign = halign; }
  private javax.baja.ui.enums.BHalign halign;
  public BLabel(javax.baja.gx.BImage image, String text) { this(text); }
}
