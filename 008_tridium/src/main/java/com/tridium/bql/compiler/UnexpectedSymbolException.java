package com.tridium.bql.compiler;

/**
 * This exception is raised when an symbol is found which
 * cannot be correctly interpreted.
 * <p>
 * It is intended to be used in cases where the exact location
 * of a missing token can be pinpointed relative to the known position
 * of one or more grammar symbols.
 */
public class UnexpectedSymbolException extends RuntimeCompilerException
{

  public UnexpectedSymbolException(int pos, String expected, String actual)
  {
    // pos is stored as the column. getExpected and getActual depend on expected and actual staying
    // at indexes 0 and 1.
    super(pos, "unexpectedSymbol", expected, actual);
  }

  public String getExpected()
  {
    return getArgs()[0];
  }

  public String getActual()
  {
    return getArgs()[1];
  }

  private static final long serialVersionUID = 3182807768327087446L;
}
