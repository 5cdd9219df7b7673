/*
 * Reports a literal that could not be parsed at a column, carrying the type spec and the literal
 * as its two message arguments.
 */
package com.tridium.bql.compiler;

/**
 * Thrown because a literal can not be parsed.
 */
public class LiteralParseException extends RuntimeCompilerException
{

  public LiteralParseException(int column, String typeSpec, String literal)
  {
    super(column, "literal.parseError", typeSpec, literal);
  }

  public String getTypeSpec()
  {
    // Indexes 0 and 1 follow the argument order passed to super.
    return getArgs()[0];
  }

  public String getLiteral()
  {
    return getArgs()[1];
  }
  
  private static final long serialVersionUID = -6258764248970121019L;
}
