// Stand-in for the host framework: bajadoc model, base of every documented element; holds its name, modifiers, description and tags.
package com.tridium.help.bajadoc;

import java.lang.reflect.Modifier;

/**
 * Null description or tags become empty arrays; toString gives the simple class name, then any
 * modifier words, then the name.
 */
public abstract class Doc
{
  protected Doc(String name, int modifiers, DescriptionPart[] description, Tag[] tags)
  {
    this.name = name;
    this.modifiers = modifiers;
    this.description = description == null ? new DescriptionPart[0] : description;
    this.tags = tags == null ? new Tag[0] : tags;
  }

  public String name() { return name; }
  public int modifiers() { return modifiers; }
  public boolean isPublic() { return Modifier.isPublic(modifiers); }
  public boolean isStatic() { return Modifier.isStatic(modifiers); }
  public boolean isFinal() { return Modifier.isFinal(modifiers); }
  DescriptionPart[] descriptionParts() { return description; }
  public Tag[] tags() { return tags; }

  /** The description as plain text. */
  public String descriptionText() { return DescriptionPart.toText(description); }

  public String toString()
  {
    String mods = Modifier.toString(modifiers);
    return getClass().getSimpleName() + " " + (mods.isEmpty() ? "" : mods + " ") + name;
  }

  private final String name;
  private final int modifiers;
  private final DescriptionPart[] description;
  private final Tag[] tags;
}
