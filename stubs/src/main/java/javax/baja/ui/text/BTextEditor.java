// Stand-in for the host framework: the text editing widgets; their textModified topic fires when the text changes.
package javax.baja.ui.text;

import javax.baja.sys.Topic;
import javax.baja.ui.BTextField;

public final class BTextEditor
{
  /** The same topic as the text field's. */
  public static final Topic textModified = BTextField.textModified;

  private BTextEditor() {}
}
