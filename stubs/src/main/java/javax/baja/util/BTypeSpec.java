// Stand-in for the host framework: the spec "module:Name" of a type, as a value.
package javax.baja.util;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTypeSpec extends BSimple
{
  public static final BTypeSpec NULL = new BTypeSpec("");
  public static final BTypeSpec DEFAULT = NULL;

  public static BTypeSpec make(String spec) { return spec == null || spec.isEmpty() ? NULL : new BTypeSpec(spec); }
  public static BTypeSpec make(Type type) { return make(type.toString()); }

  private BTypeSpec(String spec) { this.spec = spec; }

  public boolean isNull() { return spec.isEmpty(); }
  public String getModuleName() { return spec.substring(0, Math.max(0, spec.indexOf(':'))); }
  public String getTypeName() { return spec.substring(spec.indexOf(':') + 1); }
  public Type getResolvedType() { return Sys.getType(spec); }
  public TypeInfo getTypeInfo() { return Sys.getRegistry().getType(spec); }
  public BObject getInstance() { return getResolvedType().getInstance(); }

  public String encodeToString() { return spec; }
  public BObject decodeFromString(String s) { return make(s); }

  private final String spec;

  public static BTypeSpec make(String module, String typeName) { return make(module + ":" + typeName); }
}
