// Stand-in for the host framework: the model of a text widget; told each time its text changes.
package javax.baja.ui.text;

public class TextModel
{
  /** Called after the text of the widget changed. */
  protected void textModified() {}

  /** The widget tells the model that its text changed. */
  public final void modified() { textModified(); }
}
