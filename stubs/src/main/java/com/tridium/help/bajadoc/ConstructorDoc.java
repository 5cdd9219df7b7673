// Stand-in for the host framework: bajadoc model, a documented constructor.
package com.tridium.help.bajadoc;

public class ConstructorDoc
  extends ExecutableDoc
{
  public ConstructorDoc(String name, int modifiers, boolean varArgs, Parameter[] parameters, Throws[] exceptions,
                        DescriptionPart[] description, Tag[] tags, Annotation[] annotations)
  {
    super(name, modifiers, parameters, exceptions, description, tags);
  }
}
