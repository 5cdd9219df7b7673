package com.tridium.bql.expression;

import javax.baja.nre.util.TextUtil;
import javax.baja.query.BExpression;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPath is a dotted path of field names, such as out.value, read from the row object.
 */
public class BPath
  extends BExpression
{
  public BPath() { this(new String[0]); }

  public BPath(String[] parts)
  {
    this.parts = parts;
  }

  public BPath(String path)
  {
    this(TextUtil.split(path, '.'));
  }

  public String[] getParts() { return parts.clone(); }

  public BExpression newExprCopy() { return new BPath(parts); }

  public String toString()
  {
    return String.join(".", parts);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPath.class);

  private final String[] parts;
}
