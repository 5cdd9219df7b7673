package com.tridium.bql;

import javax.baja.bql.BqlQuery;

/**
 * FunctionSpec names a function query: a static method of a type and the
 * queries whose results are its parameters.
 */
public class FunctionSpec
{
  public FunctionSpec(String typeSpec, String method, BqlQuery[] params)
  {
    this.typeSpec = typeSpec;
    this.method = method;
    this.params = params;
  }

  public String getTypeSpecString() { return typeSpec; }
  public String getMethodName() { return method; }
  public BqlQuery[] getParameters() { return params; }

  public String toString()
  {
    StringBuilder s = new StringBuilder(typeSpec).append('.').append(method).append('(');
    for (int i = 0; i < params.length; i++)
      s.append(i > 0 ? ", " : "").append(params[i]);
    return s.append(')').toString();
  }

  private final String typeSpec;
  private final String method;
  private final BqlQuery[] params;
}
