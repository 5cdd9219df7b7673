// Stand-in for the host framework: bajadoc model, one doc comment tag (such as author, param or throws) and its text.
package com.tridium.help.bajadoc;

public class Tag
{
  public Tag(String name, DescriptionPart[] value)
  {
    this.name = name;
    this.value = value;
  }

  public String name() { return name; }
  public DescriptionPart[] value() { return value; }
  public String toString() { return "@" + name + " " + DescriptionPart.toText(value); }

  private final String name;
  private final DescriptionPart[] value;
}
