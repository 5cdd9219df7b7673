// Stand-in for the host framework: bajadoc model, one exception a method or constructor throws.
package com.tridium.help.bajadoc;

public class Throws
{
  public static final Throws[] none = new Throws[0];

  public Throws(JavaType type, DescriptionPart[] description)
  {
    this.type = type;
    this.description = description;
  }

  public JavaType type() { return type; }
  public String toString() { return type.toString(); }

  private final JavaType type;
  private final DescriptionPart[] description;
}
