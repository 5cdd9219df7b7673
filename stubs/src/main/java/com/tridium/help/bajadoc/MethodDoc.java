// Stand-in for the host framework: bajadoc model, a documented method.
package com.tridium.help.bajadoc;

/**
 * Drops varArgs, type variables and annotations; toString puts the return type first.
 */
public class MethodDoc
  extends ExecutableDoc
{
  public MethodDoc(String name, int modifiers, boolean varArgs, JavaTypeVariable[] typeVariables, Parameter[] parameters,
                   Throws[] exceptions, Returns returns, DescriptionPart[] description, Tag[] tags, Annotation[] annotations)
  {
    super(name, modifiers, parameters, exceptions, description, tags);
    this.returns = returns;
  }

  public Returns returns() { return returns; }
  public String toString() { return returns.type() + " " + super.toString(); }

  private final Returns returns;
}
