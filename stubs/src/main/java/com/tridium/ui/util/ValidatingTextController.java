// Stand-in for the host framework: the controller of a text field that takes a typed character only
// when the text it gives is valid.
package com.tridium.ui.util;

import javax.baja.ui.BTextField;
import javax.baja.ui.event.BKeyEvent;

public class ValidatingTextController
{
  /** A character typed at the end of the text, or over the selected text: taken when the new text is valid. */
  public void keyTyped(BKeyEvent event)
  {
    String updated = (selected ? "" : field.getText()) + event.getKeyChar();
    if (!valid(updated)) return;
    selected = false;
    field.setText(updated);
    field.fire(BTextField.textModified, null);
  }

  protected boolean valid(String updatedText) { return true; }

  /** The user selects the field's text and types over it, one character after another: the first one taken replaces the selection. */
  public void type(String text)
  {
    selected = true;
    for (char c : text.toCharArray()) keyTyped(new BKeyEvent(BKeyEvent.KEY_TYPED, field, 0, 0, c));
  }

  public BTextField field;
  private boolean selected;

  /** A controller that takes the typed text when the test accepts it. */
  public static ValidatingTextController make(java.util.function.Predicate<String> test)
  {
    return new ValidatingTextController() { protected boolean valid(String updatedText) { return test.test(updatedText); } };
  }
}
