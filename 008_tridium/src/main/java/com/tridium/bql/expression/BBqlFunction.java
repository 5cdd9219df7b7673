package com.tridium.bql.expression;

import com.tridium.bql.BBqlLibrary;
import com.tridium.bql.FunctionUtil;
import com.tridium.query.expression.BFunction;

import java.lang.reflect.Field;

import javax.baja.query.expression.BListExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 *  This is the base class for functions in BQL expressions.
 *  The subclasses which represent the actual function operations
 *  are BScalarFunction and BAggregateFunction.
 */
public abstract class BBqlFunction extends BFunction
{

////////////////////////////////////////////////////////////////
// Property "lib"
////////////////////////////////////////////////////////////////
  
  /** 
   * Slot for the <code>lib</code> property.
   * @see #getLib
   * @see #setLib
   */
  public static final Property lib = newProperty(0, BBqlLibrary.TYPE.getTypeSpec(), null);
  
  /** Get the <code>lib</code> property.*/
  public BTypeSpec getLib() { return (BTypeSpec)get(lib); }
  
  /** Set the <code>lib</code> property. */
  public void setLib(BTypeSpec v) { set(lib, v, null); }

  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() {  return TYPE; }
  
  /** The type instance of this object. */
  public final static Type TYPE = Sys.loadType(BBqlFunction.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  /**
   * Default constructor - only for codegen and serialization.
   */
  public BBqlFunction() {}
  
  /** 
   *  Constructor which accepts the library type, function name
   *  and parameter list.
   */
  public BBqlFunction(BTypeSpec libType, String functionName, BListExpression params)
  {
    setLib(libType);
    setFunction(functionName);
    setParameterList(params);
  }

  // Facade method for creating the correct BBqlFunction
  public static synchronized BBqlFunction make(BTypeSpec libType, String functionName, BListExpression params)
  {
    // The function name is looked up on the library's class. A non-null aggregate definition makes
    // an aggregate function; null makes a scalar one.
    Class cls = libType.getResolvedType().getTypeClass();
    Field aggDef = FunctionUtil.getAggregateDef(cls, functionName);
    if (aggDef == null)
    {
      return new BScalarFunction(libType, functionName, params);
    }
    else
    {
      return new BAggregateFunction(libType, functionName, params, aggDef);
    }
  }

  ////////////////////////////////////////////////////////////////
  // API
  ////////////////////////////////////////////////////////////////
  
  /*
   *  Subclasses need to indicate whether they're
   *  scalar functions.
   */
  public abstract boolean isScalar();

  /**
   * This is always the opposite of isScalar, so subclasses only implement that.
   */
  public final boolean isAggregate()
  {
    return !isScalar();
  }

  /**
   * Builds a readable signature from class names: ("sum", {Integer, String}) gives
   * "sum(java.lang.Integer, java.lang.String)", and an empty array gives "sum()".
   */
  public static String toFunctionDebug(String name, Class[] types)
  {
    StringBuffer sb = new StringBuffer(64).append(name).append('(');
    for (int i = 0; i < types.length; i++)
    {
      if (i > 0) sb.append(", ");
      sb.append(types[i].getName());
    }
    sb.append(')');
    return sb.toString();
  }
}
