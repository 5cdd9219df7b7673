/*
 * Draws a vertical hue strip with an arrow at the current hue of a shared ColorModel, and sets
 * that hue from mouse presses and drags. It registers with the model as an agent, so colorChanged
 * repaints it. doLayout rebuilds an offscreen image when the available size changes, and
 * createImage fills that image one row at a time. paint draws the image, a bevel border and, when
 * enabled, a triangle at the hue's height. Mouse y maps to hue 1 at the top and 0 at the bottom,
 * and saturation and brightness are kept.
 */
package com.tridium.workbench.colorchooser;

import com.tridium.ui.theme.Theme;

import java.awt.Color;

import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.Insets;
import javax.baja.gx.PolygonGeom;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;

/**
 * I represent the hue bar in the color chooser dialog.
 *   
 */

public class BHueBar
    extends BWidget implements ColorModel.Agent
{
  //////////////////////////////////////////////////////////////////////
  // Construction
  //////////////////////////////////////////////////////////////////////

  public BHueBar()
  {
    // Construction without a model is refused, because the bar reads and writes the hue through
    // it.
    throw new IllegalStateException();
  }

  public BHueBar(ColorModel model)
  {
    this.model = model;
    model.addAgent(this);
  }

  public void computePreferredSize()
  {
    setPreferredSize(40, 300);
  }

  ////////////////////////////////////////////////////////////////
  // BWidget
  ////////////////////////////////////////////////////////////////

  /**
   * Make image for bar when its size changes.
   */
  public void doLayout(BWidget[] kids)
  {
    // The image width leaves room for the insets, one pixel and the arrow, and the height leaves 5
    // for the border: a 40x300 widget gives w = 40-1-2-2-5 = 30 and h = 300-5-2-2 = 291.
    double w = getWidth() - 1 - (insets.left) - (insets.right) - arrowWidth;
    double h = (getHeight() - 5) - (insets.top) - (insets.bottom);

    // The image is remade only when its size differs, and the old one is disposed first.
    if (image == null || image.getWidth() != w || image.getHeight() != h)
    {
      if (image != null) image.dispose();
      image = BImage.make(w, h);
      createImage();
    }
  }

  public void paint(Graphics g)
  {
    if (image == null) return;

    double x = insets.left;
    double y = insets.top;
    double w = image.getWidth();
    double h = image.getHeight();

    // image
    if (image != null) g.drawImage(image, x, y + 2);

    // border
    g.setBrush(BColor.black);
    // The border is placed in fixed pixel offsets around the image, which is drawn 2 pixels below
    // the top inset.
    g.strokeRect(1, 3, w + 1, h + 1);
    g.setBrush(Theme.widget().getControlShadow());
    g.strokeLine(0, 2, w + 3, 2);
    g.strokeLine(0, 2, 0, h + 5);
    g.setBrush(Theme.widget().getControlHighlight());
    g.strokeLine(w + 3, 3, w + 3, h + 5);
    g.strokeLine(1, h + 5, w + 3, h + 5);

    //draw arrow
    double cx = w + 1 + insets.left + insets.right;
    // The arrow's y is 4 + h - hue*h: with h = 291, hue 1 puts it at 4 (top) and hue 0 at 295
    // (bottom).
    double cy = 4 + h - (model.getHue() * h);

    if (isEnabled())
    {
      double[] px = new double[] {cx, cx + arrowWidth, cx + arrowWidth};
      double[] py = new double[] {cy, cy - 5, cy + 5};

      PolygonGeom arrow = new PolygonGeom(px, py, 3);
      g.setBrush(BColor.black);
      g.fill(arrow);
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Implementation
  //////////////////////////////////////////////////////////////////////

  private void createImage()
  {
    if (image == null) return;
    double w = image.getWidth();
    double h = image.getHeight();
    Graphics g = image.getGraphics();
            
    float hue = model.getHue();
    float sat = 1;
    float bri = 1;
    
    // draw one line per row, hue running from 1 at the top to 0 at the bottom
    for (int i = 0; i <= h; i++)
    {
      // Row i gets hue 1 - i/h, so with h = 291 row 0 is hue 1 and row 291 is hue 0, matching the
      // arrow's placement.
      hue = 1 - (float)(i / h);
      g.setBrush(BColor.make(Color.getHSBColor(hue, sat, bri).getRGB()));
      g.strokeLine(0, i, w, i);
    }

    g.dispose();
  }

  public void mousePressed(BMouseEvent event)
  {
    doEvent(event);
  }

  public void mouseDragged(BMouseEvent event)
  {
    doEvent(event);
  }

  public void doEvent(BMouseEvent event)
  {
    // Y is scaled by the image area used for the bar and arrow, clamped to 0..1, then inverted so
    // the top gives hue 1.
    double top = insets.top + 2;
    double h = (getHeight() - 5) - (insets.top) - (insets.bottom);
    // Y is measured from the image top and scaled by the bar height: with top 4 and h 291, y =
    // 149.5 gives 0.5, which inverts to hue 0.5.
    float hue = (float)((event.getY() - top) / h);
    if (event.getY() <= top) hue = 0;
    if (event.getY() >= top + h) hue = 1;

    hue = 1 - hue;

    // Only the hue changes; saturation and brightness are read back from the model.
    model.set(hue, model.getSat(), model.getBri());
    repaint();
  }

  public void colorChanged()
  {
    repaint();
  }

  //////////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////////

  private static Insets insets = new Insets(2, 2, 2, 2);

  private ColorModel model;

  private BImage image;

  /**
   * The same width reserves space beside the image in doLayout and sets the triangle's width in
   * paint.
   */
  private int arrowWidth = 5;
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHueBar.class);   
}
