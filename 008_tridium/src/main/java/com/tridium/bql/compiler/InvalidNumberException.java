/*
 * Compile error for a malformed numeric literal, reported under the invalid.format.number key.
 */
package com.tridium.bql.compiler;

/**
 * Occurs when numeric literals are invalid.
 */
public class InvalidNumberException extends RuntimeCompilerException
{
  public InvalidNumberException(int column, String literal)
  {
    super(column, "invalid.format.number", literal);
  }
  
  /**
   * Reads back the literal passed to the constructor.
   */
  public String getLiteral() { return getArgs()[0]; }
  
  private static final long serialVersionUID = -2839228787476693129L;
}
