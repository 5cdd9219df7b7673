/*
 * Edits a group address as text of one to three slash-separated digit groups. The inner Controller
 * filters each keystroke through valid() and turns a typed space into a slash. doSaveValue applies
 * stricter checks and either rejects the text or writes it into the address. The text field's
 * modified, action, focus, key and mouse events are linked to this editor, and the last three are
 * re-fired with the editor as their source.
 */
package com.tridium.eibnetIp.ui.editors;

import com.tridium.eibnetIp.datatypes.BGroupAddress;
import com.tridium.ui.util.ValidatingTextController;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BGroupAddressFE extends BWbFieldEditor
{
 public Type getType() { return TYPE; }
  public static final Type TYPE              = Sys.loadType(BGroupAddressFE.class);

  public static final Action propagateFocusEvent = newAction(4,new BFocusEvent(),null);
  public void propagateFocusEvent(BFocusEvent arg) { invoke(propagateFocusEvent, arg, null); }

  public static final Action propagateKeyEvent = newAction(4,new BKeyEvent(),null);
  public void propagateKeyEvent(BKeyEvent arg) { invoke(propagateKeyEvent, arg, null); }

  public static final Action propagateMouseEvent = newAction(4,new BMouseEvent(),null);
  public void propagateMouseEvent(BMouseEvent arg) { invoke(propagateMouseEvent, arg, null); }
  
  private BTextField field = new BTextField("", 8);
  
  /**
   * Constructor
   */
  public BGroupAddressFE()
  {
    field.setController(new Controller());
    // These links surface the field's edits and Enter presses as this editor's own modified and
    // action events, so its host sees changes without watching the inner field.
    linkTo("lk0", field, BTextField.textModified, BWbFieldEditor.setModified);
    linkTo("lk1", field, BTextField.actionPerformed, BWbFieldEditor.actionPerformed);
    linkTo("lk2", field, BTextField.focusEvent, propagateFocusEvent); 
    linkTo("lk3", field, BTextField.keyEvent, propagateKeyEvent); 
    linkTo("lk4", field, BTextField.mouseEvent, propagateMouseEvent);     
    setContent(field);
  }

  protected void doLoadValue(BObject value, Context cx) 
  throws Exception
  {
    field.setText(value.toString());
  }

  protected BObject doSaveValue(BObject value, Context cx)
  throws Exception
  {
    BGroupAddress gp = (BGroupAddress)value;
    String s = field.getText();
    // Blank or whitespace-only text does not change the given address. It produces a new default
    // BGroupAddress instead.
    if(s.trim().length() == 0)
      return new BGroupAddress();
    // Only digit counts per group are checked, not numeric ranges. Accepted forms are "12",
    // "1/2345" and "1/2/345". "123" and "1/23/4" throw, the latter at the second slash, and so does
    // a trailing slash.
    int slash = 0;
    int digit = 0;
    for(int i=0; i<s.length(); ++i)
    {
      char c = s.charAt(i);
      if(c == '/')
      {
        slash++;
        if(digit == 0)
          throw new CannotSaveException("improper group address format");
        if(slash == 1 & digit > 2)
          throw new CannotSaveException("improper group address format");
        if(slash == 2 & digit > 1)
          throw new CannotSaveException("improper group address format");
        // A third slash is rejected here, but the digit limits in place before it, checked at each
        // slash, mean it is never reached.
        if(slash == 3)
          throw new CannotSaveException("improper group address format");
        
        digit = 0;
      }
      else if (Character.isDigit(c))
      {
        digit++;
        if(slash == 0 & digit == 3)
          throw new CannotSaveException("improper group address format");
        if(slash == 1 & digit > 4)
          throw new CannotSaveException("improper group address format");
        if(slash == 2 & digit > 3)
          throw new CannotSaveException("improper group address format");
      }
      else
        throw new CannotSaveException("improper IP address format");
    }
    // This rejects empty trailing groups, such as "1/2/", as well as text that ends with a slash.
    if(digit == 0)
      throw new CannotSaveException("improper group address format");
    
    gp.setAddress(s);
    return gp;
  }

  public void setEnabled(boolean value)
  {
    field.setEditable(value);
  }
  
  protected void doSetReadonly(boolean readonly)
  {
    setEnabled(!readonly);
  }  

  /**
   * Each handler rebuilds the event with this editor as its widget and copies the remaining
   * fields, so listeners see the editor rather than the inner text field.
   */
  public void doPropagateFocusEvent(BFocusEvent evt) { fireFocusEvent(new BFocusEvent(evt.getId(),this,evt.isTemporary())); }
  public void doPropagateKeyEvent(BKeyEvent evt) { fireKeyEvent(new BKeyEvent(evt.getId(),this,evt.getModifiers(),evt.getKeyCode(),evt.getKeyChar())); }
  public void doPropagateMouseEvent(BMouseEvent evt) { fireMouseEvent(new BMouseEvent(evt.getId(),this,evt.getModifiers(),evt.getX(),evt.getY(),evt.getClickCount(),evt.isPopupTrigger())); }

  /**
   * Restricts typed input to the group address format.
   */
  private class Controller
    extends ValidatingTextController
  {
    /*
     * Typing a space inserts a slash separator.
     */
    public void keyTyped(BKeyEvent event)
    {
      char keyChar = event.getKeyChar();
      if(keyChar == ' ')
        keyChar = '/';
      int modifiers = event.getModifiers();
      int keyCode = event.getKeyCode();
      int id = event.getId();
      BWidget source = event.getWidget();
      event.consume();
      // The original event is consumed and a rebuilt one is passed on, so the validating base
      // class inserts the slash instead of the space.
      super.keyTyped(new BKeyEvent(id, source, modifiers, keyCode, keyChar));
    }

    /*
     * @see com.tridium.ui.util.ValidatingTextController#valid(java.lang.String)
     */
    protected boolean valid(String updatedText)
    {
      // Checks text that may still be incomplete. A trailing slash such as "1/" is accepted so
      // typing can continue, and a middle group of up to four digits is accepted, so "1/23/4"
      // passes here even though saving refuses it.
      int slashes = 0;
      int digit = 0;
      int positionOfLastSlash = -1;
      for(int i=0; i<updatedText.length(); ++i)
      {
        char c = updatedText.charAt(i);
        if(c == '/')
        {
          // Rejects a leading slash and two slashes in a row. For "1//2", the second slash sits at
          // positionOfLastSlash + 1 and returns false.
          if(i == 0)
            return false;
          if(positionOfLastSlash == i-1)
            return false;
          slashes++;
          if(slashes > 2)
            return false;
          digit = 0;
          positionOfLastSlash = i;
        }
        else if (Character.isDigit(c))
        {
          digit++;
          if(slashes == 0 & digit > 2)
            return false;
          if(slashes == 1 & digit > 4)
            return false;
          if(slashes == 2 & digit > 3)
            return false;
        }
        else
          return false;
      }
      
      return true;
    }
  }
}
