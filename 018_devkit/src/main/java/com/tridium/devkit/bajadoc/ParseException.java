/*
 * Checked exception for unexpected tokens; the token constructor appends the token's line and
 * column as "[line,column]" to the message.
 */
package com.tridium.devkit.bajadoc;

public class ParseException extends Exception
{
  private static final long serialVersionUID = 0L;

  public ParseException(String msg) { super(msg); }
  public ParseException(String msg, Token token)
    { super(msg + " [" + token.lineNumber + "," + token.columnNumber +"]"); }
}
