// Stand-in for the host framework: a registry entry of a type, readable without loading its class.
package javax.baja.registry;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public final class TypeInfo
{
  public TypeInfo(String moduleName, String typeName, String className)
  {
    this.moduleName = moduleName; this.typeName = typeName; this.className = className;
  }

  public String getModuleName() { return moduleName; }
  public String getTypeName() { return typeName; }
  public String getTypeClassName() { return className; }
  public BTypeSpec getTypeSpec() { return BTypeSpec.make(moduleName + ":" + typeName); }

  public Type getType() { return Sys.getType(moduleName + ":" + typeName); }
  public Class<?> getTypeClass() { return Sys.getRegistry().loadClass(this); }

  public TypeInfo getSuperType()
  {
    Class<?> s = getTypeClass().getSuperclass();
    return s == null ? null : Sys.getRegistry().getTypeInfo(s);
  }

  public boolean is(TypeInfo t)
  {
    Class<?> a = getTypeClass(), b = t == null ? null : t.getTypeClass();
    return a != null && b != null && b.isAssignableFrom(a);
  }

  public String toString() { return moduleName + ":" + typeName; }

  private final String moduleName;
  private final String typeName;
  private final String className;

  public javax.baja.sys.BObject getInstance() { return getType().getInstance(); }

  public boolean is(Type t) { Class<?> a = getTypeClass(); return a != null && t != null && t.getTypeClass().isAssignableFrom(a); }
  public String getDisplayName(javax.baja.sys.Context cx) { return getType().getDisplayName(cx); }
  public javax.baja.sys.BIcon getIcon(javax.baja.sys.Context cx) { return ((javax.baja.sys.BObject)getType().getInstance()).getIcon(); }

  public boolean isInterface() { Class<?> c = getTypeClass(); return c != null && c.isInterface(); }
  public boolean isAbstract() { Class<?> c = getTypeClass(); return c != null && java.lang.reflect.Modifier.isAbstract(c.getModifiers()); }
}
