// Stand-in for the host framework: bajadoc model, a type variable of a generic declaration.
package com.tridium.help.bajadoc;

public class JavaTypeVariable
{
  public JavaTypeVariable(String name) { this.name = name; }
  public String name() { return name; }
  private final String name;
}
