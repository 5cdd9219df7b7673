package com.tridium.smartTableHx;

import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;

/**
 * ToggleCommands create something toggled on or off.
 * The appearance of toggle command will switch between
 * two possible bimages, chosen by getIcon(boolean, HxOp).
 * The initial state of the toggle buttons gets set
 * when update(HxOp) is called.
 *
 * @see com.tridium.smartTableHx.SmartCommand
 */
public abstract class ToggleCommand
  extends SmartCommand
{
  /***
   * The method should check current selection status
   * of the command.
   */
  abstract public boolean isSelected(HxOp op);

  /***
   * The method gets executed when the user clicks on this toggle command.
   * It is passed the current selection status and returns the new one.
   * @see #isSelected(HxOp)
   */
  abstract public boolean handle(boolean isSelected, HxOp op)
    throws Exception;

  public ToggleCommand(BHxView view)
  {
    super(view);
  }

  @Override
  public void addOnload(HxOp op)
  {
    // This replaces the empty base addOnload and only registers the smartTable script that toggle
    // cells rely on.
    op.addJavaScript("module://smartTableHx/rc/smartTable.js");
  }

  /***
   * It is unlikely that you will want to overwrite this.
   * It calls handle(boolean, HxOp) with the current selection status,
   * then updates the image and calls update(boolean, HxOp)
   * with the new selection status.
   */
  public final void handle(HxOp op)
    throws Exception
  {
    op.getHtmlWriter();
    // Order matters here. handle receives the state from before the click and returns the new one.
    // The image and update(boolean, HxOp) then use that returned value rather than calling
    // isSelected again.
    boolean newSelected = handle(isSelected(op), op);
    updateImage(getIcon(newSelected, op), op);
    update(newSelected, op);
  }



  /***
   * This is the updater for when the state changes.  It checks if
   * the command is selected by using isSelected, then decides which
   * image to give using getIcon(boolean, HxOp).
   *
   * @see #update(boolean,HxOp)
   */
  @Override
  public final void update(HxOp op)
    throws Exception
  {
    // isSelected is read each time, so the image and update(boolean, HxOp) always reflect the
    // current state.
    boolean selected = isSelected(op);
    updateImage(getIcon(selected, op), op);
    update(selected, op);
  }

  /***
   * Override this method, which gets called after the image is updated.
   * @see #update(HxOp)
   */
  public void update(boolean selected, HxOp op)
    throws Exception
  {

  }

  /***
   * Updates the image based on getIcon(selected, HxOp).
   */
  public void updateImage(boolean selected, HxOp op)
    throws Exception
  {
    updateImage(getIcon(selected, op), op);
  }

  /*** Returns the BImage for the current selection status.
   *
   * @see #getIcon(boolean,HxOp)
   */
  @Override
  public BImage getIcon(HxOp op)
  {
    // A plain ".icon" lexicon entry is never used for toggles. The state picks ".icon.selected" or
    // ".icon.unselected".
    return getIcon(isSelected(op), op);
  }


  /*** Returns the BImage for the command found in the lexicon
   * under field <code>getLexName(op)+".icon.selected"</code> or
   * <code>getLexName(op)+".icon.unselected"</code>.
   * You may find it more
   * desirable to override this method.
   *
   * @see #getIcon(HxOp)
   */
  public BImage getIcon(boolean isSelected, HxOp op)
  {
    if (isSelected)
    {
      // Unlike the base getIcon, there is no null check here. Both lexicon entries are read with
      // getText.
      return BImage.make(lex.getText(getLexName(op) + ".icon.selected"));
    }
    else
    {
      return BImage.make(lex.getText(getLexName(op) + ".icon.unselected"));
    }
  }
}
