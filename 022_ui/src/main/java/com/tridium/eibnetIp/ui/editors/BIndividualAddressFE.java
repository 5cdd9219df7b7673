/*
 * Edits a KNX individual address as text in a single text field and writes it back into the
 * address object being edited. The inner Controller checks text while it is being typed and
 * accepts incomplete input. doSaveValue applies a stricter check: every group must contain digits,
 * and a failure raises CannotSaveException. The text field's modified and action events drive this
 * editor's own setModified and actionPerformed. Focus, key and mouse events pass through hidden
 * actions and are re-fired with this editor as their source.
 */
package com.tridium.eibnetIp.ui.editors;

import com.tridium.eibnetIp.datatypes.BIndividualAddress;
import com.tridium.ui.util.ValidatingTextController;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * FE for editing an IndividualAddress.
 */
public class BIndividualAddressFE
        extends BWbFieldEditor {

  //region Actions

  ////////////////////////////////////////////////////////////////
  // propagateFocusEvent
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>propagateFocusEvent</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BIndividualAddressFE#doPropagateFocusEvent
   */
  public static final Action propagateFocusEvent = newAction(Flags.HIDDEN,new BFocusEvent(),null);

  /**
   * Invoke the <code>propagateFocusEvent</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BIndividualAddressFE#doPropagateFocusEvent
   */
  public void propagateFocusEvent(BFocusEvent val) { invoke(propagateFocusEvent,val,null); }

  ////////////////////////////////////////////////////////////////
  // propagateKeyEvent
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>propagateKeyEvent</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BIndividualAddressFE#doPropagateKeyEvent
   */
  public static final Action propagateKeyEvent = newAction(Flags.HIDDEN,new BKeyEvent(),null);

  /**
   * Invoke the <code>propagateKeyEvent</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BIndividualAddressFE#doPropagateKeyEvent
   */
  public void propagateKeyEvent(BKeyEvent val) { invoke(propagateKeyEvent,val,null); }

  ////////////////////////////////////////////////////////////////
  // propagateMouseEvent
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>propagateMouseEvent</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BIndividualAddressFE#doPropagateMouseEvent
   */
  public static final Action propagateMouseEvent = newAction(Flags.HIDDEN,new BMouseEvent(),null);

  /**
   * Invoke the <code>propagateMouseEvent</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BIndividualAddressFE#doPropagateMouseEvent
   */
  public void propagateMouseEvent(BMouseEvent val) { invoke(propagateMouseEvent,val,null); }

  //endregion Actions

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIndividualAddressFE.class);

  //endregion Type

  private BTextField field;

  /**
   * Constructor.
   */
  public BIndividualAddressFE() {
    // The controller installed here rejects any keystroke whose resulting text fails
    // Controller.valid, which keeps the field to digits and dots within the group limits.
    field = new BTextField("", 8);
    field.setController(new Controller());

    // Focus, key and mouse events are routed through the hidden propagate actions so that they can
    // be re-fired from this editor instead of from the inner field.
    linkTo("lk0", field, BTextField.textModified, setModified);
    linkTo("lk1", field, BTextField.actionPerformed, actionPerformed);
    linkTo("lk2", field, BTextField.focusEvent, propagateFocusEvent);
    linkTo("lk3", field, BTextField.keyEvent, propagateKeyEvent);
    linkTo("lk4", field, BTextField.mouseEvent, propagateMouseEvent);

    setContent(field);
  }

  ////////////////////////////////////////////////////////////////
  // load/save
  ////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject val, Context c) throws Exception {
    // Loading only displays the value's string form; the text is not parsed until save.
    field.setText((val.toString()));
  }

  /**
   * The value passed in must be a BIndividualAddress, or the cast fails. The text is scanned one
   * character at a time, and the first rule it breaks raises CannotSaveException.
   */
  protected BObject doSaveValue(BObject val, Context c) throws Exception {
    BIndividualAddress temp = (BIndividualAddress)val;
    String s = field.getText();
    // Blank or whitespace-only text saves a fresh default BIndividualAddress instead of an error.
    // Any other text is scanned untrimmed, so a space around the digits fails as a non-digit.
    if (s.trim().length() == 0)
      return new BIndividualAddress();

    // dots counts the dots seen so far, and digits counts the digits in the current group.
    int dots = 0;
    int digits = 0;
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      // On a dot, the group just finished must have at least one digit, and a third dot fails at
      // once, so at most three groups can be saved.
      if (ch == '.') {
        dots ++;
        if (digits == 0)
          throw new CannotSaveException("improper individual address format");
        if ((dots == 1) & (digits > 2))
          throw new CannotSaveException("improper dot address format");
        if ((dots == 2) & (digits > 2))
          throw new CannotSaveException("improper dot address format");
        if (dots == 3)
          throw new CannotSaveException("improper dot address format");
        digits = 0;
      } else if (Character.isDigit(ch)) {
        // The first and second groups allow at most two digits and the third group allows three.
        // For example, "1.1.250" passes, "1.1.2500" fails on the fourth digit of the last group,
        // and "123.1.1" fails on its third digit.
        digits ++;
        if ((dots == 0) & (digits > 2))
          throw new CannotSaveException("improper indivdual address format");
        if ((dots == 1) & (digits > 2))
          throw new CannotSaveException("improper individual address format");
        if ((dots == 2) & (digits > 3))
          throw new CannotSaveException("improper individual address format");
      } else {
        // Any character other than a digit or a dot, including a space or a minus sign, is
        // rejected.
        throw new CannotSaveException("improper individual address format");
      }
    }
    // A trailing dot leaves the last group without digits.
    if (digits == 0)
      throw new CannotSaveException("improper individual address format");
    // The text is written into the object that was passed in, and that same object is returned.
    temp.setAddress(s);
    return temp;
  }

  /**
   * Disabling makes the field non-editable rather than hiding it, so the current address stays
   * readable.
   */
  public void setEnabled(boolean enabled) { field.setEditable(enabled); }
  protected void doSetReadonly(boolean b) { this.setEnabled(!b); }

  ////////////////////////////////////////////////////////////////
  // event handling
  ////////////////////////////////////////////////////////////////

  /**
   * @exclude
   */
  public void doPropagateFocusEvent(BFocusEvent event) {
    // A new event is built with the same id and temporary flag but with this editor as its source.
    fireFocusEvent(new BFocusEvent(event.getId(), this, event.isTemporary()));
  }

  /**
   * @exclude
   */
  public void doPropagateKeyEvent(BKeyEvent event) {
    // The modifiers, key code and key char are copied unchanged; only the source changes to this
    // editor.
    fireKeyEvent(new BKeyEvent(event.getId(), this, event.getModifiers(), event.getKeyCode(), event.getKeyChar()));
  }

  /**
   * @exclude
   */
  public void doPropagateMouseEvent(BMouseEvent event) {
    // Position, modifiers, click count and popup-trigger flag are copied unchanged; only the
    // source changes to this editor.
    fireMouseEvent(new BMouseEvent(event.getId(), this, event.getModifiers(),
            event.getX(), event.getY(),
            event.getClickCount(), event.isPopupTrigger()));
  }

  ////////////////////////////////////////////////////////////////
  // Validating text controller
  ////////////////////////////////////////////////////////////////

  private class Controller extends ValidatingTextController {

    /**
     * This check is looser than doSaveValue: the empty string and text ending in a dot, such as
     * "1.", pass here and are judged only at save.
     */
    protected boolean valid(String s) {
      int dots = 0;
      int digits = 0;
      int lastDotPos = -1;
      for (int i = 0; i < s.length(); i++) {
        char ch = s.charAt(i);
        if (ch == '.') {
          if (i == 0)
            return false;
          // This rejects two dots in a row, so "1..2" fails at its second dot.
          if (lastDotPos == i - 1)
            return false;
          dots ++;
          // A third dot makes the text invalid at once, capping the address at three groups.
          if (dots > 2)
            return false;
          lastDotPos = i;
          digits = 0;
        } else if (Character.isDigit(ch)) {
          digits ++;
          if ((dots == 0) & (digits > 2))
            return false;
          if ((dots == 1) & (digits > 2))
            return false;
          if ((dots == 2) & (digits > 3))
            return false;
        } else {
          return false;
        }
      }
      return true;
    }

  }


}
