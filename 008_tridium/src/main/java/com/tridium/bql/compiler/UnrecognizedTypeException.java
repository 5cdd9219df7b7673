package com.tridium.bql.compiler;

/**
 * Thrown because a type specification cannot be resolved to a valid Type.
 */
public class UnrecognizedTypeException extends RuntimeCompilerException
{
  public UnrecognizedTypeException(int column, String typeSpec)
  {
    // The unresolved type spec is the single argument shown by toDisplay.
    super(column, "unrecogized.type", typeSpec);
  }

  private static final long serialVersionUID = 6979002473552160499L;
}
