// Stand-in for the host framework: bajadoc model, a documented field; pickle holds what the resolver bound it to.
package com.tridium.help.bajadoc;

public class FieldDoc
  extends Doc
{
  public FieldDoc(String name, int modifiers, JavaType type, DescriptionPart[] description, Tag[] tags, Annotation[] annotations)
  {
    super(name, modifiers, description, tags);
    this.type = type;
  }

  public JavaType type() { return type; }
  public DescriptionPart[] description() { return descriptionParts(); }
  public String toString() { return super.toString() + " : " + type; }

  public Object pickle;
  private final JavaType type;
}
