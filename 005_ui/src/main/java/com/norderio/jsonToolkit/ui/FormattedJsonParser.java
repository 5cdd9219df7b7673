/*
 * Splits JSON text into highlighted segments one character at a time, except whitespace runs; key,
 * string and bracket state carry over between successive nextSegment calls.
 */
package com.norderio.jsonToolkit.ui;

import java.util.Stack;

import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextParser;

public class FormattedJsonParser
  extends TextParser
{
  @Override
  protected Segment nextSegment()
  {
    Segment whitespace = parseWhitespace();
    if (whitespace != null) 
    {
      // segment type 3: newline
      if (whitespace.type == 3)
      {
        inKey = false;
        inString = false;
        if (!bracketStack.isEmpty() && bracketStack.peek() == '{')
          leftOfColon = true;
      }
      return whitespace;
    }

    int ci = current;
    if (ci == '\"') 
    {
      if (leftOfColon)
      {
        inKey = true;
      }
      // handle without checking escapes.. for now
      else 
        inString = !inString;
    }
    else if (!inString)
    {
      if (ci == '{' || ci == '[' || ci == ']' || ci == '}')
      {
        // The stack only records nesting, so that a newline can tell whether it sits inside an
        // object.
        if (ci == '{' || ci == '[') 
          bracketStack.push(ci);
        else if (!bracketStack.isEmpty())
          bracketStack.pop();

        advance();
        // segment type 8: brackets
        return newSegment(8);
      }
      else if (ci == ':') 
      {
        // inKey is cleared before the segment is made, so for "a": three type-6 characters come
        // before a type-0 colon.
        leftOfColon = false;
        inKey = false;
      }
    }

    advance();
    // segment type 6 highlights keys, type 0 is plain text
    return inKey ? newSegment(6) : newSegment(0);
  }

  private final Stack<Integer> bracketStack = new Stack<Integer>();
  private boolean inKey;
  private boolean leftOfColon = true;
  private boolean inString;
}
