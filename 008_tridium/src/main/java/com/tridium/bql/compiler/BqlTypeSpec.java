package com.tridium.bql.compiler;

import java.io.IOException;
import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.ModuleException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeException;
import javax.baja.sys.TypeNotFoundException;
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
    Type type;
    try
    {
      type = BTypeSpec.make(typeSpec).getResolvedType();
    }
    catch (TypeNotFoundException e)
    {
      String module = typeSpec.substring(0, typeSpec.indexOf(':'));
      if (!Arrays.asList(Sys.getRegistry().getModuleNames()).contains(module))
        throw new ModuleException(module);
      throw new TypeException(typeSpec);
    }
    BObject instance = type.getInstance();
    if (!(instance instanceof BSimple))
      throw new LiteralParseException(0, typeSpec, text);
    return ((BSimple)instance).decodeFromString(text);
  }

  private final String typeSpec;
}
