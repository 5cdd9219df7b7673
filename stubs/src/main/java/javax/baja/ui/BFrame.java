// Stand-in for the host framework: a top-level window of a headless workbench; it holds its title, content and screen bounds.
package javax.baja.ui;

import javax.baja.gx.IRectGeom;
import javax.baja.gx.RectGeom;

public class BFrame extends BWidget
{
  public BFrame() { this(""); }
  public BFrame(String title) { this.title = title; }

  public String getTitle() { return title; }
  public void setIconImage(javax.baja.gx.BImage image) {}
  public void setContent(BWidget content) { if (get("content") != null) remove("content"); add("content", content); }
  public BWidget getContent() { return (BWidget)get("content"); }

  public void setScreenBounds(double x, double y, double width, double height) { bounds = new RectGeom(x, y, width, height); }
  public IRectGeom getScreenBounds() { return bounds; }
  public double getPreferredHeight() { return getHeight(); }

  /** Shows the window until it closes (headless: printed again after each answer that is an act on its widgets; any other answer closes it). */
  public void open()
  {
    open = true;
    while (open)
    {
      System.out.print(dump());
      if (!BDialog.act(this, BDialog.ask(title + " [close]").trim())) windowClosing(null);
    }
  }
  public boolean isOpen() { return open; }
  public void close() { open = false; }
  /** The user closes the window. */
  public void windowClosing(javax.baja.ui.event.BWindowEvent event) { close(); }

  protected String describe() { return "frame: " + title; }

  private final String title;
  private RectGeom bounds = new RectGeom(0, 0, 0, 0);
  private boolean open;
}
