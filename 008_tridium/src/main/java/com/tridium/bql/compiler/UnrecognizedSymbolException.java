/*
 * Reports a symbol that was not recognized at a column, with the symbol as the only message
 * argument and exposed by getSymbol.
 */
package com.tridium.bql.compiler;

/**
 * Thrown because a symbol is not recognized.
 */
public class UnrecognizedSymbolException extends RuntimeCompilerException
{

  public UnrecognizedSymbolException(int column, String symbol)
  {
    super(column, "unrecognized", symbol);
  }

  public String getSymbol()
  {
    return getArgs()[0];
  }

  private static final long serialVersionUID = -2857987444984893652L;
}
