package com.tridium.bql;

import java.lang.reflect.Method;

import javax.baja.bql.BqlQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class FunctionQuery extends BqlQuery
{
  /**
   * Constructor
   */
  public FunctionQuery(FunctionSpec spec)
  {
    this.spec = spec;
  }

  /**
   * @see javax.baja.bql.BqlQuery#resolve(javax.baja.naming.OrdTarget)
   */
  @SuppressWarnings("unchecked")
  public OrdTarget resolve(OrdTarget base)
  {
    BTypeSpec typeSpec = BTypeSpec.make(spec.getTypeSpecString());
    Type type = typeSpec.getResolvedType();
    Class methodClass = type.getTypeClass();

    // create method parameter classes array
    BqlQuery[] params = spec.getParameters();
    // Slot 0 always holds the base target, so a matching method takes the OrdTarget as its first
    // parameter and the resolved parameters after it.
    Object[] resolvedParams = new Object[params.length + 1];
    Class[] paramTypes = new Class[params.length + 1];

    // fill in base and its type
    resolvedParams[0] = base;
    paramTypes[0] = resolvedParams[0].getClass();

    // fill in parameters and their types
    int index = 1;
    // Parameters are resolved against the same base, and their runtime classes drive the method
    // match.
    for (int i = 0; i < params.length; i++)
    {
      // resolve from current base
      resolvedParams[index] = params[i].resolve(base).get();

      // add type of parameter; a null parameter leaves its type unset
      if (resolvedParams[index] != null)
        paramTypes[index] = resolvedParams[index].getClass();

      index++;
    }

    // get the method
    Method method = null;
    // An exact signature match is tried first; only its absence falls back to the assignable
    // match.
    try
    {
      // see if the method is defined in the class
      method = methodClass.getMethod(spec.getMethodName(), paramTypes);
      // A void exact match fails at once; the fallback is not tried because only
      // NoSuchMethodException is caught.
      if (method.getReturnType().equals(Void.TYPE))
      {
        // if the return type is void, then the method name with this param
        // signature is not valid for this function
        throw new UnresolvedException(typeSpec.toString() + "." + spec.getMethodName());
      }
    }
    catch (NoSuchMethodException e)
    {
      // look for function via util
      method = FunctionUtil.getFunction(methodClass, spec.getMethodName(), paramTypes, true);

      if (method == null)
      {
        throw new UnresolvedException(typeSpec.toString() + "." + spec.getMethodName());
      }
    }

    // we have a method, so lets run it
    try
    {
      // The null receiver means only static methods can run; a non-BObject result fails the cast
      // and is wrapped below.
      return new OrdTarget(base, (BObject)method.invoke(null, resolvedParams));
    }
    catch (UnresolvedException ex)
    {
      // Unresolved failures pass through unwrapped so their message is kept.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new UnresolvedException("Unresolvable function query.", ex);
    }
  }

  public FunctionSpec spec;
}
