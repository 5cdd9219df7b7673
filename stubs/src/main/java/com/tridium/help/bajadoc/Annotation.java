// Stand-in for the host framework: bajadoc model, an annotation on a documented element.
package com.tridium.help.bajadoc;

public class Annotation
{
  public static final Annotation[] none = new Annotation[0];
}
