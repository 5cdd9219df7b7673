package com.tridium.bql.compiler;

/**
 * Thrown when a comparable expression is required.
 */
public class ComparableRequiredException extends RuntimeCompilerException
{
  /**
   * column is the start index of the operand that had to be comparable.
   */
  public ComparableRequiredException(int column)
  {
    super(column, "required.comparable");
  }
 
  private static final long serialVersionUID = -4032533755509423071L;
}
