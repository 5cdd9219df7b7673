// Stand-in for the host framework: a pane drawing a border around one widget.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content) { add("content", content); }

  public BBorderPane(BWidget content, javax.baja.ui.BBorder border, javax.baja.gx.BInsets insets) { this(content); }
  public BBorderPane(BWidget content, javax.baja.ui.BBorder border) { this(content); }

  /** A border with a title. */
  public BBorderPane(BWidget content, String title) { this(content); this.title = title; }
  private String title;
  public BBorderPane(BWidget content, javax.baja.gx.BInsets insets) { this(content); }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { this(content, javax.baja.gx.BInsets.make(top, right, bottom, left)); }

  /** A border titled by the label widget (040). */
  public BBorderPane(BWidget content, BWidget title) { this(content); add("title", title); }
}
