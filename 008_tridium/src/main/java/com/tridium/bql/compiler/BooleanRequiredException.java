package com.tridium.bql.compiler;

/**
 * Thrown when a boolean expression is required.
 */
public class BooleanRequiredException extends RuntimeCompilerException
{
  /**
   * column is the start index of the operand that had to be boolean.
   */
  public BooleanRequiredException(int column)
  {
    super(column, "required.boolean");
  }
  
  private static final long serialVersionUID = -245088235356546343L;
}
