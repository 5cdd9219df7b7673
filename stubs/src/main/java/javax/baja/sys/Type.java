// Stand-in for the host framework: the type of a host object, known by its spec "module:Name".
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * Describes a host type by its TypeInfo and Java class. Type checks go by Java class
 * assignability, and the spec reads "module:Name". getInstance first takes a non-null public
 * static INSTANCE or DEFAULT field of the type, and otherwise calls the no-argument constructor.
 */
public final class Type implements com.tridium.sys.schema.NType
{
  Type(TypeInfo info, Class<?> cls) { this.info = info; this.cls = cls; }

  public String getTypeName() { return info.getTypeName(); }
  public BModule getModule() { return BModule.make(info.getModuleName()); }
  public BTypeSpec getTypeSpec() { return BTypeSpec.make(toString()); }
  public TypeInfo getTypeInfo() { return info; }
  public Class<?> getTypeClass() { return cls; }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }
  public boolean isInterface() { return cls.isInterface(); }
  public boolean isSimple() { return BSimple.class.isAssignableFrom(cls); }
  public boolean isComplex() { return BComplex.class.isAssignableFrom(cls); }
  public boolean isComponent() { return BComponent.class.isAssignableFrom(cls); }

  public Type getSuperType()
  {
    Class<?> s = cls.getSuperclass();
    return s == null || !BObject.class.isAssignableFrom(s) ? null : Sys.loadType(s);
  }

  public String getDisplayName(Context cx)
  {
    return Lexicon.make(info.getModuleName(), cx).get(getTypeName() + ".displayName", getTypeName());
  }

  /** The singleton (INSTANCE or DEFAULT field) of the type, or a new instance. */
  public BObject getInstance()
  {
    try
    {
      for (String name : new String[] { "INSTANCE", "DEFAULT" })
      {
        try
        {
          Field f = cls.getField(name);
          if (Modifier.isStatic(f.getModifiers()) && cls.isAssignableFrom(f.getType()) && f.get(null) != null)
            return (BObject)f.get(null);
        }
        catch (NoSuchFieldException e) { /* next */ }
      }
      Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new BajaRuntimeException("Cannot make an instance of " + this, e);
    }
  }

  public String toString() { return info.getModuleName() + ":" + info.getTypeName(); }

  private final TypeInfo info;
  private final Class<?> cls;

  public boolean is(TypeInfo t) { Class<?> c = t == null ? null : t.getTypeClass(); return c != null && c.isAssignableFrom(cls); }
  public Object getFields() { return fields; }
  public void setFields(Object fields) { this.fields = fields; }
  private volatile Object fields;
}
