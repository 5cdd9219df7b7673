// Stand-in for the host framework: a one-line text entry widget.
package javax.baja.ui;

public class BTextField
  extends BWidget
{
  /**
   * The visibleColumns argument is ignored in this stub, unlike Niagara, where the column count
   * sets how wide the field asks to be.
   */
  public BTextField(String text, int visibleColumns, boolean editable)
  {
    this.text = text;
    this.editable = editable;
  }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; if (model != null) model.modified(); }
  protected String describe() { return "textField" + (editable ? "" : " (read only)") + ": " + text; }

  private String text;
  private boolean editable;

  public static final javax.baja.sys.Topic textModified = newTopic(0, null);
  public static final javax.baja.sys.Topic actionPerformed = newTopic(0, null);
  public BTextField(String text, int visibleColumns) { this(text, visibleColumns, true); }
  public void setEditable(boolean editable) { this.editable = editable; }
  public boolean isEditable() { return editable; }
  public void setController(com.tridium.ui.util.ValidatingTextController c) { controller = c; c.field = this; }
  public com.tridium.ui.util.ValidatingTextController getController() { return controller; }
  private com.tridium.ui.util.ValidatingTextController controller;

  /** The model is told each time the text changes. */
  public void setModel(javax.baja.ui.text.TextModel model) { this.model = model; }
  private javax.baja.ui.text.TextModel model;

  public void setRenderer(javax.baja.ui.text.TextRenderer renderer) { this.renderer = renderer; }
  private javax.baja.ui.text.TextRenderer renderer;
}
