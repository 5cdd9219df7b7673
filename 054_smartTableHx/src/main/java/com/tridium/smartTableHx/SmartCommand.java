package com.tridium.smartTableHx;

import com.tridium.hx.util.HxUtils;
import com.tridium.smartTableHx.tab.HxTabUtil;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BRelTime;
import javax.baja.util.Lexicon;

public abstract class SmartCommand
  extends Command
{
  protected Lexicon lex;
  /**
   * Return the name of this command.
   */
  abstract public String getName(HxOp op);

  /**
   * Get the enable policy of this command.
   */
  abstract public BCommandEnablePolicy getEnablePolicy();

  public SmartCommand(BHxView view)
  {
    super(view);
    // The lexicon is made from the runtime class, so each subclass reads its own lexicon.
    lex = Lexicon.make(getClass());
  }

  public SmartCommand(BHxView view, Lexicon lex)
  {
    super(view);
    this.lex = lex;
  }

  /**
   * Returns the javascript to execute when
   * the command is invoked, but the button is not grayed
   * out
   */
  public String getEnabledInvokeCode(HxOp op)
  {
    return super.getInvokeCode(op);
  }

  /**
   * Returns the javascript to execute when the command is invoked.
   * This skips execution if the button is disabled.
   */
  @Override
  public String getInvokeCode(HxOp op)
  {
    String quote = HxUtil.getOuterQuote(op);
    StringBuffer b = new StringBuffer();
    // The generated script runs the enabled code only when the element has no class name or its
    // class name does not contain "-disabled". The quote comes from getOuterQuote so the
    // "-disabled" literal uses the same quoting as the code around it.
    b.append("if(this.className == null || this.className.indexOf(");
    b.append(quote).append( "-disabled").append(quote);
    b.append( ") == -1){ ");
    b.append(getEnabledInvokeCode(op));
    b.append("}");
    return b.toString();
  }

  /**
   * Returns the javascript for the initial enable policy.
   * If the user cannot write to the component, and the
   * readonlyEnablePolicy() is false, then the button will
   * start disabled.  Otherwise it's left to the implementor
   * to determine if the button is enabled.
   */
  public String getEnablePolicyInvokeCode(HxOp op)
  {
    // This returns the literal "false" when the user cannot write and readonlyEnablePolicy is
    // false. It returns null otherwise, leaving the choice to the implementor. The rule matches
    // startsEnabled, so keep the two in step.
    if (!(op.canWrite() || readonlyEnablePolicy(op)))
    {
      return "false";
    }
    else
      return null;
  }
  /**
   * If this command needs to run code when the page is loaded,
   * then add that javascript using HxOp.addOnload
   *
   * When adding the onload javascript, add the javascript as a string.
   * As an example, if you want to call a function named "init"
   * and pass the first parameter of this function a string "My Stuff"
   * the call should look like this:
   * <pre>
   * op.addOnload("init(" + HxUtil.getOuterQuote(op)
   *                  + "My Stuff"
   *                  + HxUtil.getOuterQuote(op)
   *                  + ");");
   * </pre>
   *
   * @see javax.baja.hx.HxOp#addOnload(String)
   */
  public void addOnload(HxOp op)
    throws Exception
  {
  }
  /**
   * Return true if this command should enable when the user has
   * read but not write permission
   */
  public boolean readonlyEnablePolicy(HxOp op)
  {
    return false;
  }

  /**
   * Process this command. This method is called when this command is invoked.
   * Returns false unless overridden.
   */
  public boolean process(HxOp op)
    throws Exception
  {
    return false;
  }

  /**
   * Overwrite this method to do a different scoping check before
   * processing the command.
   * Return true if the command should be invoked.
   * Return false if the command should not be invoked.
   */
  public boolean matchesScope(HxOp op)
    throws Exception
  {
    String opPath = op.scope(getName(op));
    // the hx path of the request, e.g. "localhost|view:platform:PlatformServices"
    String path = op.getRequest().getHeader("x-niagara-hx-path");
    // This is a prefix match. Any request path that begins with the scoped name counts as in
    // scope.
    if (path.startsWith(opPath))
      return true;
    return false;
  }

  public boolean matchesScopeDebug(HxOp op)
    throws Exception
  {
    String opPath = op.scope(getName(op));
    String path = op.getRequest().getHeader("x-niagara-hx-path");
    System.out.println("");
    System.out.println(path);
    System.out.println("startsWith?");
    System.out.println(opPath);
    System.out.println(path.startsWith(opPath));
    if (path.startsWith(opPath))
      return true;

    return false;
  }
  /**
   * Writeout code to update information for this command.
   * Things you may want to update are the icon, label,
   * action label, name, etc of the table cell that this
   * command is used in.
   *
   * <p>You should use the HtmlWriter that you get from
   * the HxOp to write out any code.
   *
   * @see com.tridium.smartTableHx.ToggleCommand
   */
  public void update(HxOp op)
    throws Exception
  {
  }


  /**
   * Updates the image in the HTML table cell for this command.
   *
   * @param image the image that this cell will be changed to show.
   * @param op the HxOp for this command.
   *
   * @exception Exception if there is a problem writing out the code.
   */
  public void updateImage(BImage image, HxOp op)
    throws Exception
  {
    // The element id is scoped from getLexName, not getName, so overriding getLexName changes
    // which element is updated.
    String uniqueID = op.scope(getLexName(op));
    updateFirstImage(image, uniqueID, op);
  }

  public static void updateFirstImage(BImage image, String imageId, HxOp op)
    throws Exception
  {
    String ordArray = "[";
    // This builds a JavaScript array literal of the image's ords. Two ords a and b give ['a','b'];
    // an empty ord list gives [].
    for(int i=0;i<image.getOrdList().size();i++)
    {
      if (i > 0)
        ordArray = ordArray + ",";
      ordArray = ordArray + "\'" + image.getOrdList().get(i).toString() +"\'";
    }
    ordArray=ordArray + "]";
    HtmlWriter out = op.getHtmlWriter();
    out.w("hx.changeImage('"+imageId+"', " + ordArray + ");");
  }

  public void updateText(HxOp op)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    // This opens the script try block, and the catchException call below closes it. A failing
    // lookup then does not stop the script that follows. Both calls take the same post or onload
    // path, so they must stay paired.
    tryException(op);

    String namescope = op.scope(getLexName(op));
    out.w("smartTable.$$('").w(namescope);
    // This walks a fixed child path from the scoped element to the label text node. Changing the
    // cell markup breaks it.
    out.w("').firstChild.firstChild.nextSibling.firstChild.nodeValue").w("=\" ");
    out.safe(getDisplayName(op));
    out.w("\";");
    out.w("smartTable.$$('").w(namescope);
    out.w("').firstChild.title").w("=\" ");
    out.safe(getDisplayName(op));
    out.w("\";");
    catchException(op);
  }

/**
 * Commands that just execute code should return false.  If this is a
 * toggle command, this must be overwritten.
 */
  public boolean isDefaultAction()
  {
    return false;
  }

  /**
   * Returns true if this command is used as part of a table.
   * Returns false unless overwritten.
   */
  public boolean isTableCommand(HxOp op)
  {
    return false;
  }

  /**
   * The returned lexicon name is used to determine the labels and
   * icon names used by this command. Default is this.getName(), do not
   * change this unless you understand the ramifications.
   */
  public String getLexName(HxOp op)
  {
    return getName(op);
  }

  /**
   * Get the display name of this BCommand, which is
   * the name found under
   * typeofclass.lexicon / getLexName(op) + '.label".
   */
  public String getDisplayName(HxOp op)
  {
    return lex.getText(getLexName(op) + ".label");
  }

  /**
   * Returns the BImage for the command found in the lexicon
   * under field getLexName + '.icon', or null if there is no such entry.
   */
  public BImage getIcon(HxOp op)
  {
    // lex.get is used so a missing ".icon" entry yields null instead of an image.
    String entry = lex.get(getLexName(op) + ".icon");
    if (entry == null)
      return null;

    return BImage.make(entry);
  }


  /*** A boolean telling whether this command normally shows up in a cell.
   * This is a convenience method for
   * the toggle commands where sometimes the toggle should be rendered,
   * and sometimes not.
   * @returns true */
  public boolean isVisible(HxOp op)
  {
    return true;
  }

  /**
  * A command starts enabled if the user has write access,
  * or if readonlyEnablePolicy is true.
  */
  public boolean startsEnabled(HxOp op)
  {
    // This must agree with getEnablePolicyInvokeCode, which returns "false" under the same
    // condition.
    if (!(op.canWrite() || readonlyEnablePolicy(op)))
      return false;
    return true;
  }

  /*** Sets innerHtml
   * to <code>obj.toString()</code> for the given elementName.
   * If not post, add the javascript to the onload.
   */
  public static void setInnerHtml(String elementName, Object obj, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    String invokeCode = "smartTable.$$(" +
      quote + elementName + quote + ").innerHTML=" +
      quote + HxTabUtil.safe(obj.toString()) + quote + ";";
    // On a post the code goes straight into the response; otherwise it runs when the page loads.
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  public static String getInvokeCode(Command command, String quote, HxOp op)
    throws Exception
  {
    String invokeCode = "hx.fireEvent(" +
      quote + op.getPath() + quote + "," +
      quote + command.getId() + quote + ");";
    return invokeCode;
  }

  public static void redirect(String url, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    String invokeCode = "window.location=" + quote + url + quote + ";";
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  /**
   * Save the unsafe form value that is passed in.
   */
  public static void persistFormValue(String name, HxOp op)
    throws Exception
  {
    // If the form carries no value under this name, nothing is written.
    if (op.getUnsafeFormValue(name) != null)
    {
      BHxSmartTableView.writeFormValue(name, op.getUnsafeFormValue(name), op);
    }
  }

  /**
   * Same as setFormValue(name, value, true, op)
   */
  public static void setFormValue(String name, Object value, HxOp op)
    throws Exception
  {
    setFormValue(name, value, true, op);
  }

  /**
   * Same as setFormValue(name, value, hasValueQuotes, false, false, op)
   */
  public static void setFormValue(String name, Object value, boolean hasValueQuotes, HxOp op)
    throws Exception
  {
    setFormValue(name, value, hasValueQuotes, false, false, op);
  }

  public static void setFormValue(String name,
                                  Object value,
                                  boolean hasValueQuotes,
                                  boolean checkForSpecialChars,
                                  HxOp op)
    throws Exception
  {
    setFormValue(name, value, hasValueQuotes, checkForSpecialChars, false, op);
  }

  /**
   * if not post, add the invoke code to the onload, else write it out.
   * @param hasValueQuotes If true, it will add quotes around the value parameter in the javascript
   */
  public static void setFormValue(String name,
                                  Object value,
                                  boolean hasValueQuotes,
                                  boolean checkForSpecialChars,
                                  boolean fromWrite,
                                  HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);

    String invokeCode = getInvokeCodeForSetFormValue(name, value, quote, hasValueQuotes, checkForSpecialChars, op);
    // On a post the code is written straight to the response unless fromWrite is true. fromWrite
    // forces the onload path even on a post.
    if (HxUtil.isPost(op) && !fromWrite)
    {
      op.getHtmlWriter()
        .w(invokeCode);
    }
    else
    {
      // Internet Explorer clients also get the value written as an unscoped form value before the
      // onload code is queued.
      if(op.getUserAgent().isIE())
      {
        BHxSmartTableView.writeUnscopedFormValue(name, value.toString(), op);
      }
      op.addOnload(invokeCode);
    }
  }

  public static String getInvokeCodeForSetFormValue(String name, Object value, String quote, boolean hasValueQuotes, HxOp op)
    throws Exception
  {
    return getInvokeCodeForSetFormValue(name, value, quote, hasValueQuotes, false, op);
  }

  /**
   * Return the javascript string code that is used
   * to set the value on the form.
   */
  public static String getInvokeCodeForSetFormValue(String name,
                                                    Object value,
                                                    String quote,
                                                    boolean hasValueQuotes,
                                                    boolean checkForNewlines,
                                                    HxOp op)
    throws Exception
  {
    // Appending "" means a null value becomes the text "null".
    String stringValue = value + "";
    if (hasValueQuotes)
    {
      // Each occurrence of the quote gets a backslash in front. For example, with quote ' the
      // value it's becomes 'it\'s'.
      if (stringValue.indexOf(quote) > -1)
      {
        char sub = '\\';
        stringValue = TextUtil.replace(stringValue, quote, sub + quote);
      }
      stringValue = quote + stringValue + quote;
    }
    // The checkForSpecialChars argument of setFormValue arrives here as checkForNewlines. True
    // selects smartTable.setFormValue; false selects hx.setFormValue.
    if (checkForNewlines)
    {
      return
        "smartTable.setFormValue(" +
        quote + name + quote + "," +
        stringValue + ");";
    }
    else
    {
      return
        "hx.setFormValue(" +
        quote + name + quote + "," +
        stringValue + ");";
    }
  }

  /**
   * Add javascript to the onload that sets the form value of the given name.
   * @param name the unscoped name of the form element
   * @param value the value to set, written with quotes around it
   */
  public static void setFormValueOnLoad(String name, Object value, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    op.addOnload(getInvokeCodeForSetFormValue(name, value, quote, true, op));
  }

  public static void addFormElementToPoll(String name, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    String invokeCode = "hx.addFormElementToPoll(" +
      quote + name + quote + ");";
    op.addOnload(invokeCode);
  }

  /**
   * Forces an update to the current page.
   * @deprecated use {@link HxUtils#forceUpdate(HxOp)}
   */
  @Deprecated
  public static void forceUpdate(HxOp op)
    throws Exception
  {
    HxUtils.forceUpdate(op);
  }

  /**
   * Forces an update to the current page after the given delay.
   * @deprecated use {@link HxUtils#forceUpdate(BRelTime, HxOp)}
   */
  @Deprecated
  public static void forceUpdate(BRelTime delay, HxOp op)
    throws Exception
  {
    HxUtils.forceUpdate(delay, op);
  }

  public static void hide(String elementId, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    String invokeCode = getHideCode(elementId, quote, op);
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  public static String getHideCode(String elementId, String quote, HxOp op)
  {
    String invokeCode = "smartTable.$$(" +
      quote + elementId + quote + ").style.display=" +
      quote + "none" + quote + ";";
    return invokeCode;
  }

  public static void show(String elementId, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    String invokeCode = getShowCode(elementId, quote, op);
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }
  //style.display='';
  public static String getShowCode(String elementId, String quote, HxOp op)
  {
    String invokeCode = "smartTable.$$(" +
      quote + elementId + quote + ").style.display=" +
      quote + quote + ";";
    return invokeCode;
  }

  /**
   * Set the fieldOp's readonly status dependent on the parentOp's
   * permission level.
   */
  public static void matchReadonly(HxOp fieldOp, HxOp parentOp)
  {
    // This only ever sets readonly to true; a writable parent leaves the field's current state
    // alone.
    if (!parentOp.canWrite())
      fieldOp.setReadonly(true);
  }

  public static void tryException(HxOp op)
    throws Exception
  {
    HxUtil.getInnerQuote(op);
    String invokeCode = "try{";
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  public static void catchException(HxOp op)
    throws Exception
  {
    HxUtil.getInnerQuote(op);
    String invokeCode = "}catch(err){}";
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  /**
   * Write out a call to hx.resizeCurrentDialog.
   */
  public static void resizeCurrentDialog(HxOp op)
    throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("hx.resizeCurrentDialog();");
  }

  /**
   * same as disable(elementId, true, op)
   */
  public static void disable(String elementId, HxOp op)
    throws Exception
  {
    disable(elementId, true, op);
  }

  /**
   * if not post, add the invoke code to the onload, else write it out.
   * Use the disable property to pick to disable or enable
   */
  public static void disable(String elementId, boolean disable, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    String invokeCode = disableInvokeCode(elementId, quote, disable, op);
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  public static String disableInvokeCode(String elementId, String quote, boolean disable, HxOp op)
  {
    // Disabling sets the property to true; enabling removes the attribute altogether.
    if(disable)
    {
      return "smartTable.$$(" +
        quote + elementId + quote + ").disabled=true;";
    }
    else
      return "smartTable.$$(" +
        quote + elementId + quote + ").removeAttribute(" +
        quote + "disabled" + quote + ");";

  }

  /**
   * Throw up an exception on the row
   */
  public static void exception(String rowId, String exception, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    // The message text is encoded before it is embedded. The row id is embedded as given.
    exception = HxUtil.encodeText(exception);
    String invokeCode = "smartTable.exception(" + quote + rowId + quote + "," + quote + exception + quote + ");";
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  /**
   * Remove the exception on the row
   */
  public static void clearException(String rowId, HxOp op)
    throws Exception
  {
    String quote = HxUtil.getInnerQuote(op);
    String invokeCode = "smartTable.clearException(" + quote + rowId + quote + ");";
    if(HxUtil.isPost(op))
    {
      op.getHtmlWriter().w(invokeCode);
    }
    else
      op.addOnload(invokeCode);
  }

  /**
   * Returns the "selectionList" form value on a post, else null.
   */
  public static String getSelectionListForm(HxOp op)
  {
    // Outside a post there is no selection list, so getSelectionList returns an empty array.
    if(HxUtil.isPost(op))
    {
      return op.getUnsafeFormValue("selectionList");
    }
    return null;
  }

  /**
   * Returns the selection list split on '|', or an empty array.
   */
  public static String[] getSelectionList(HxOp op)
  {
    String selectionList = getSelectionListForm(op);
    if(selectionList == null)
      return new String[0];
    // The list is split on '|'; "a|b" gives ["a", "b"].
    return TextUtil.split(selectionList, '|');
  }

  /**
   * Returns the session relative ord (without its view part),
   * the op path and the name, separated by '|'.
   */
  public static String scopeWithOrd(String name, HxOp op)
  {
    // The view part is cut off at "|view:", so "a|view:b" becomes "a". Output is ord, op path and
    // name joined by '|'.
    String ord = op.getOrd().relativizeToSession().toString();
    int index = ord.indexOf("|view:");
    if (index > -1)
      ord = ord.substring(0, index);
    return ord + "|" + op.getPath() + "|" + name;
  }

  /**
   * Same as scopeWithOrd, with the session id added before the name.
   */
  public static String universalScope(String name, HxOp op)
  {
    String ord = op.getOrd().relativizeToSession().toString();
    int index = ord.indexOf("|view:");
    if (index > -1)
      ord = ord.substring(0, index);
    // The session id makes the key differ for each session on the same ord, path and name.
    return ord + "|" + op.getPath() + "|" + op.getRequest().getSession().getId() + "|" + name;
  }

  ////////////////////////////////////////////////////
  // Static Methods / Constants
  ////////////////////////////////////////////////////
  protected static final Lexicon smartTableHxLex = Lexicon.make(SmartCommand.class);

  /**
   * Disables png fixing, read from the hx.disablePngFixing system property.
   */
  static boolean disablePngFixing = false;

  static
  {
    // The property is read inside a privileged block, so it can be read where a security manager
    // limits property access. Boolean.getBoolean is true only when the property is "true",
    // ignoring case.
    disablePngFixing = (Boolean) AccessController.doPrivileged( (PrivilegedAction) () -> Boolean.getBoolean( "hx.disablePngFixing" ) );
  }
}
