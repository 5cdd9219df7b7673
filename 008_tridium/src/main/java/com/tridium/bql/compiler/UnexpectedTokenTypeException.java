/*
 * Reports an unexpected token at a position, keeping the numeric expected and actual token codes
 * and their display names.
 */
package com.tridium.bql.compiler;

/**
 * This exception is raised when an unexpected token is found.
 */
public class UnexpectedTokenTypeException extends RuntimeCompilerException
{

  public UnexpectedTokenTypeException(int pos, int expected, int actual)
  {
    // Both codes must be valid indexes into Constants.TOKEN_STRINGS. Their names become the
    // message arguments, and the raw codes are kept for the getters.
    super(pos, "unexpectedToken", Constants.TOKEN_STRINGS[expected], Constants.TOKEN_STRINGS[actual]);
    this.expected = expected;
    this.actual = actual;
  }

  public int getExpectedType()
  {
    return expected;
  }

  public int getActualType()
  {
    return actual;
  }

  private int expected;
  private int actual;

  private static final long serialVersionUID = 682838170196898901L;
}
