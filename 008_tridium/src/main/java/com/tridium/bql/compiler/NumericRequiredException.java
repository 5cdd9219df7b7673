package com.tridium.bql.compiler;

/**
 * Thrown because a numeric value is required.
 */
public class NumericRequiredException extends RuntimeCompilerException
{

  public NumericRequiredException(int column)
  {
    // No argument is given, so the args array holds a single null.
    super(column, "required.numeric");
  }
  
  private static final long serialVersionUID = 7418096754248136479L;
}
