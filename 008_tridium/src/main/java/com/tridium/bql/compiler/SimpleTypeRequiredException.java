/*
 * Reports that a simple type was required at a column, passing the actual type's spec string as
 * the single message argument.
 */
package com.tridium.bql.compiler;

import javax.baja.sys.Type;

public class SimpleTypeRequiredException extends RuntimeCompilerException
{

  public SimpleTypeRequiredException(int column, Type actualType)
  {
    super(column, "simpleTypeRequired", actualType.getTypeSpec().toString());
  }

  private static final long serialVersionUID = -7194495196575602043L;
}
