// Stand-in for the host framework: bajadoc model, the return of a method or action.
package com.tridium.help.bajadoc;

public class Returns
{
  public Returns(JavaType type, DescriptionPart[] description)
  {
    this.type = type;
    this.description = description;
  }

  public JavaType type() { return type; }

  private final JavaType type;
  private final DescriptionPart[] description;
}
