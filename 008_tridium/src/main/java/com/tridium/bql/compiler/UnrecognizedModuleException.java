package com.tridium.bql.compiler;

/**
 * Thrown because a module spec cannot be resolved to a valid library.
 */
public class UnrecognizedModuleException extends RuntimeCompilerException
{
  public UnrecognizedModuleException(int column, String libName)
  {
    // The library name is the single argument shown by toDisplay.
    super(column, "unrecogized.module", libName);
  }
  
  private static final long serialVersionUID = 2805528597438864637L;
}
