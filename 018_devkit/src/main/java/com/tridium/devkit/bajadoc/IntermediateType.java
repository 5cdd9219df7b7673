package com.tridium.devkit.bajadoc;

import com.tridium.help.bajadoc.JavaType;

/**
 * IntermediateType is a type as named in the source, which the
 * TypeResolver later binds to the class it names.
 */
public class IntermediateType
  extends JavaType
{
  public IntermediateType(String name)
  {
    super(name, name);
  }

  public IntermediateType(Class<?> cls)
  {
    super(cls.getSimpleName(), cls.getName());
    resolve(cls);
  }

  public static IntermediateType makeByte()    { return new IntermediateType("byte"); }
  public static IntermediateType makeChar()    { return new IntermediateType("char"); }
  public static IntermediateType makeShort()   { return new IntermediateType("short"); }
  public static IntermediateType makeInt()     { return new IntermediateType("int"); }
  public static IntermediateType makeLong()    { return new IntermediateType("long"); }
  public static IntermediateType makeFloat()   { return new IntermediateType("float"); }
  public static IntermediateType makeDouble()  { return new IntermediateType("double"); }
  public static IntermediateType makeBoolean() { return new IntermediateType("boolean"); }
  public static IntermediateType makeVoid()    { return new IntermediateType("void"); }

  public int dimension() { return dimension; }

  public void setDimension(int dimension) { this.dimension = dimension; }

  public boolean isResolved() { return resolved; }

  /**
   * A name with a dot must be the class's full name, a plain name its
   * simple name; the array dimensions must agree too.
   */
  public boolean match(Class<?> cls)
  {
    int dims = 0;
    for (; cls.isArray(); cls = cls.getComponentType()) dims++;
    if (dims != dimension) return false;
    if (name.indexOf('.') < 0) return name.equals(cls.getSimpleName());
    return name.equals(cls.getName()) || name.equals(cls.getCanonicalName());
  }

  public void resolve(Class<?> cls)
  {
    int dims = 0;
    for (; cls.isArray(); cls = cls.getComponentType()) dims++;
    dimension = dims;
    base = cls.getName();
    resolved = true;
  }

  public String qualifiedName()
  {
    StringBuilder s = new StringBuilder(resolved ? base : name);
    for (int i = 0; i < dimension; i++) s.append("[]");
    return s.toString();
  }

  private int dimension;
  private boolean resolved;
  private String base;
}
