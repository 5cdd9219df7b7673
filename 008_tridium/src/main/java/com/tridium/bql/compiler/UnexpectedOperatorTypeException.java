package com.tridium.bql.compiler;

/**
 * The parser expected a different type of operator
 * <p>
 * e.g. where long was expected, string was found
 */
public class UnexpectedOperatorTypeException extends RuntimeCompilerException
{

  public UnexpectedOperatorTypeException(int column, int expected, int actual)
  {
    // Both codes index OPTYPE_STRINGS for display, so a code outside that table makes this
    // constructor throw. The raw codes are kept too.
    super(column, "unexpected.operator",
        Constants.OPTYPE_STRINGS[expected],
        Constants.OPTYPE_STRINGS[actual]);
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

  private static final long serialVersionUID = 2619956633256340282L;
}
