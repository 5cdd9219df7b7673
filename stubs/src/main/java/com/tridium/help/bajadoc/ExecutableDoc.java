// Stand-in for the host framework: bajadoc model, a documented method or constructor.
package com.tridium.help.bajadoc;

import java.util.StringJoiner;

/**
 * toString appends the parameter list and, when there are any, a throws list, so both arrays must
 * be non-null.
 */
public abstract class ExecutableDoc
  extends Doc
{
  protected ExecutableDoc(String name, int modifiers, Parameter[] parameters, Throws[] exceptions, DescriptionPart[] description, Tag[] tags)
  {
    super(name, modifiers, description, tags);
    this.parameters = parameters;
    this.exceptions = exceptions;
  }

  public Parameter[] parameters() { return parameters; }
  public Throws[] exceptions() { return exceptions; }

  public String toString()
  {
    StringJoiner p = new StringJoiner(", ", "(", ")");
    for (Parameter x : parameters) p.add(x.toString());
    StringJoiner t = new StringJoiner(", ", " throws ", "").setEmptyValue("");
    for (Throws x : exceptions) t.add(x.toString());
    return super.toString() + p + t;
  }

  private final Parameter[] parameters;
  private final Throws[] exceptions;
}
