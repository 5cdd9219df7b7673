// Stand-in for the host framework: bajadoc model, a documented method or constructor.
package com.tridium.help.bajadoc;

import java.util.Arrays;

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
    String s = super.toString() + Arrays.toString(parameters).replace('[', '(').replace(']', ')');
    return exceptions.length == 0 ? s : s + " throws " + Arrays.toString(exceptions);
  }

  private final Parameter[] parameters;
  private final Throws[] exceptions;
}
