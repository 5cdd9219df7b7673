// Stand-in for the host framework: bajadoc model, a java type as named in a doc.
package com.tridium.help.bajadoc;

public class JavaType
{
  public static final JavaType NONE = new JavaType("", "");

  public JavaType(String name, String qualifiedName)
  {
    this.name = name;
    this.qualifiedName = qualifiedName;
  }

  /** The name as written in the source. */
  public String name() { return name; }
  /** The full name, package included. */
  public String qualifiedName() { return qualifiedName; }
  public String toString() { return qualifiedName(); }

  protected String name;
  protected String qualifiedName;
}
