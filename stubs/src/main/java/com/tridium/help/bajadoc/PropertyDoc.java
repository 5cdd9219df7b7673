// Stand-in for the host framework: bajadoc model, a documented property slot.
package com.tridium.help.bajadoc;

public class PropertyDoc
  extends Doc
{
  public PropertyDoc(String name, int flags, JavaType type, DescriptionPart[] description, Tag[] tags)
  {
    super(name, 0, description, tags);
    this.flags = flags;
    this.type = type;
  }

  public String toString() { return "PropertyDoc " + name() + " : " + type + " flags=" + flags; }

  private final int flags;
  private final JavaType type;
}
