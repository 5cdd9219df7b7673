package com.tridium.bql.compiler;

/**
 * Thrown because a class specification cannot be resolved to a valid class.
 */
public class UnrecognizedClassException extends RuntimeCompilerException
{

  public UnrecognizedClassException(int column, String classSpec)
  {
    // The unresolved class spec is the single argument shown by toDisplay.
    super(column, "unrecogized.class", classSpec);
  }

  private static final long serialVersionUID = 2247353183726115149L;
}
