// Stand-in for the host framework: bajadoc model, a documented action slot.
package com.tridium.help.bajadoc;

/**
 * Keeps the flags, parameter and returns; modifiers are always 0, and toString needs a non-null
 * returns.
 */
public class ActionDoc
  extends Doc
{
  public ActionDoc(String name, int flags, Parameter parameter, Returns returns, DescriptionPart[] description, Tag[] tags)
  {
    super(name, 0, description, tags);
    this.flags = flags;
    this.parameter = parameter;
    this.returns = returns;
  }


  public String toString()
  {
    return "ActionDoc " + returns.type() + " " + name() + "(" + (parameter == null ? "" : parameter.toString()) + ") flags=" + flags;
  }

  private final int flags;
  private final Parameter parameter;
  private final Returns returns;
}
