/*
 * Base for compiler errors that carry a zero-based column, a message key stored as the exception
 * message, and up to two string arguments; toDisplay renders all three as one line of text.
 */
package com.tridium.bql.compiler;

/**
 * This class handles the basic compiler exceptions.
 */
public class RuntimeCompilerException extends RuntimeException
{

  public RuntimeCompilerException(int column, String key)
  {
    // The null argument still produces a one-element array, so getArgs has length 1 and toDisplay
    // prints a brace pair.
    this(column, key, null);
  }

  public RuntimeCompilerException(int column, String key, String arg)
  {
    super(key);
    this.column = column;
    this.args = new String[] {arg};
  }

  public RuntimeCompilerException(int column, String key, String arg1, String arg2)
  {
    super(key);
    this.column = column;
    this.args = new String[] {arg1, arg2};
  }

  public int getColumn()
  {
    return column;
  }

  public String getKey()
  {
    return this.getMessage();
  }

  public String getArg()
  {
    return args == null ? null : args[0];
  }

  public String[] getArgs()
  {
    return this.args;
  }

  public String toDisplay()
  {
    // format: (column): key {arg1,arg2}
    StringBuffer err = new StringBuffer(64);
    // The column is shown one-based: column 4 with key required.numeric and a single null argument
    // displays as (5): required.numeric {null}.
    err.append('(').append(column+1).append("): ");
    err.append(getKey());
    if (args != null)
    {
      err.append(" {");
      for (int i = 0; i < args.length; i++)
      {
        err.append(args[i]);
        // Commas go only between arguments, so arguments a and b give {a,b}.
        if (i != args.length-1)
          err.append(',');
      }
      err.append('}');
    }
    return err.toString();
  }

  private int column;
  private String[] args;
  private static final long serialVersionUID = 8577807690524224937L;
}
