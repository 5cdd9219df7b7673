// Stand-in for the host framework: bajadoc model, one parameter of a method, constructor or action.
package com.tridium.help.bajadoc;

public class Parameter
{
  public static final Parameter[] none = new Parameter[0];

  public Parameter(String name, JavaType type, DescriptionPart[] description, Annotation[] annotations)
  {
    this.name = name;
    this.type = type;
    this.description = description;
  }

  public String name() { return name; }
  public JavaType type() { return type; }
  public String toString() { return type + " " + name; }

  private final String name;
  private final JavaType type;
  private final DescriptionPart[] description;
}
