package com.tridium.bql.compiler;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BqlTypeSpec parses a typed literal, such as baja:RelTime '5000', into a value
 * of the named simple type.
 */
public class BqlTypeSpec
{
  public BqlTypeSpec(String typeSpec)
  {
    this.typeSpec = typeSpec;
  }

  /**
   * Decode the text with the type's default instance. An unknown module or type
   * throws ModuleException or TypeException; a type that is not a simple throws
   * LiteralParseException.
   */
  public BObject parse(String text)
    throws IOException
  {
    Type type = BTypeSpec.make(typeSpec).getResolvedType();
    BObject instance = type.getInstance();
    if (!(instance instanceof BSimple))
      throw new LiteralParseException(0, typeSpec, text);
    return ((BSimple)instance).decodeFromString(text);
  }

  private final String typeSpec;
}
