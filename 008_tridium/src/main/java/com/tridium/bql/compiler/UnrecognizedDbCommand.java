package com.tridium.bql.compiler;

/**
 * This exception is thrown when the top level command can not be identified.
 */
public class UnrecognizedDbCommand extends RuntimeCompilerException
{

  public UnrecognizedDbCommand(int column, String cmd)
  {
    // The command text is the single argument, and getCommand reads it back.
    super(column, "unrecognizedDbCommand", cmd);
  }

  public String getCommand()
  {
    return getArg();
  }

  private static final long serialVersionUID = 3996211629875858151L;
}
