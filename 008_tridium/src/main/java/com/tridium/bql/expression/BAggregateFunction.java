/*
 * Accumulates an aggregate over many targets and gives one result per prototype object. On the
 * first accumulate for a prototype, the classes of the parameter values pick an aggregator from
 * the candidate types held in the static field aggregateDef. That aggregator instance, with its
 * aggregate and commit methods, is kept in resolvedPrototypes under the prototype. Each later
 * accumulate calls aggregate with the evaluated parameters, skipping repeated tuples when distinct
 * is set, and evaluate calls commit to give the result. Copies share both maps, so accumulation
 * through one copy is visible to evaluate on another.
 */
package com.tridium.bql.expression;

import com.tridium.bql.FunctionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.baja.bql.BIAggregator;
import javax.baja.naming.UnresolvedException;
import javax.baja.query.BExpression;
import javax.baja.query.BNull;
import javax.baja.query.expression.BListExpression;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * Aggregate function delegating to a BIAggregator implementation.
 */
public class BAggregateFunction extends BBqlFunction
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() {  return TYPE; }

  public static final Type TYPE = Sys.loadType(BAggregateFunction.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  /**
   * Default constructor - only for codegen and serialization.
   */
  public BAggregateFunction() {}
  
  public BAggregateFunction(BTypeSpec libType, String functionName, BListExpression params, Field aggregateDef)
  {
    super(libType, functionName, params);
    this.aggregateDef = aggregateDef;
    this.resolvedPrototypes = new HashMap(); // function records need to be per prototype
    // Both maps are keyed by prototype and are guarded by synchronizing on resolvedPrototypes.
    this.distinctParams = new HashMap();
  }

  /** A copy shares the records of this function, so both give the same aggregates. */
  public BExpression newExprCopy()
  {
    BAggregateFunction f = new BAggregateFunction(getLib(), getFunction(), getParameterList(), aggregateDef);
    f.setDistinct(isDistinct());
    f.setReturnType(getReturnType());
    // Replaces the maps the constructor just made, so the copy reads and adds to the same records.
    cloneTo(f);
    return f;
  }

  public void cloneTo(BAggregateFunction target)
  {
    // The prototype-to-record map and distinctParams are passed to target as the same objects.
    target.resolvedPrototypes = this.resolvedPrototypes;
    target.distinctParams = this.distinctParams;
  }

////////////////////////////////////////////////////////////////
// API
////////////////////////////////////////////////////////////////
  
  public void accumulate(BObject prototype, BObject target, ExprEngine engine, Context cx)
  {
    // Every parameter expression is evaluated against the current target before the record lookup,
    // because the classes of the values choose the aggregator.
    BExpression[] paramExprs = getParameterList().getExpressions();
    BObject[] paramValues = new BObject[paramExprs.length];
    for (int i = 0; i < paramExprs.length; i++)
    {
      paramValues[i] = engine.evaluate(paramExprs[i],target,cx);
    }
    FunctionRecord record = null;
    // The first target seen for a prototype fixes its record. Later targets reuse that aggregate
    // method even if their values have other classes; a mismatch then appears as the
    // IllegalArgumentException handled below.
    synchronized (resolvedPrototypes)
    {
      if ((record = (FunctionRecord) resolvedPrototypes.get(prototype)) == null)
      {
        record = resolveFunctionInstance(paramValues);
        resolvedPrototypes.put(prototype, record);
      }
    }

    try 
    {  
      if (isDistinct())
      {
        // Distinct tracking uses the same lock as the record map. A repeated parameter tuple
        // returns before aggregate is called.
        synchronized (resolvedPrototypes)
        {
          if (!isDistinctParameters(prototype, paramValues))
          {
            //dont aggregate
            return;
          }
        }
      }
      // The parameter values become the method's argument list, and the aggregator keeps its
      // running state between calls.
      record.aggregate.invoke(record.function, (Object[])paramValues);
    }
    catch (IllegalArgumentException iae)
    {
      StringBuffer buf = new StringBuffer(128);
      buf.append("Error invoking aggregate function: ").append(getFunction().toUpperCase()).append("\n");
      buf.append("Expected to be called with formal parameter(s) matching\n");
      buf.append(toFunctionDebug(getFunction(), record.aggregate.getParameterTypes())).append("\n");
      buf.append("but was called with:\n");
      // Lists the formal and the actual parameter classes in toFunctionDebug form, name(a.B, c.D),
      // before rethrowing.
      Class[] paramTypes = new Class[paramValues.length];
      for (int i = 0; i < paramValues.length; i++)
      {
        paramTypes[i] = paramValues[i].getClass();
      }
      buf.append(toFunctionDebug(getFunction(), paramTypes));
      throw new UnresolvedException(buf.toString(), iae);
    }
    catch (Exception x)
    {
      throw new UnresolvedException("Error invoking accumulate method for aggregate function: " + getFunction(), x);
    }
  }

  /**
   * accumulate calls this while holding the resolvedPrototypes lock, and this method also takes
   * this object's monitor.
   */
  private synchronized FunctionRecord resolveFunctionInstance(BObject[] params)
  {
    StringBuffer buf = new StringBuffer(128);
    Class[] paramTypes = new Class[params.length];
    for (int i = 0; i < params.length; i++)
    {
      paramTypes[i] = params[i].getClass();
    }

    try
    {
      // aggregateDef is a static field, read with a null instance, that holds the candidate
      // aggregator types. They are tried in order, and the first whose aggregate method accepts
      // the parameter classes wins.
      Type[] candidates = (Type[]) aggregateDef.get(null);
      for (int c = 0; c < candidates.length; c++)
      {
        try
        {
          Method aggregateMethod = FunctionUtil.getFunction(candidates[c].getTypeClass(), "aggregate", paramTypes,false);
          if (aggregateMethod != null)
          {
            Method commitMethod =
                FunctionUtil.getFunction(candidates[c].getTypeClass(),
                                         "commit",
                                         new Class[0],
                                         false);
            // commit must return a BObject
            if (!BObject.class.isAssignableFrom(commitMethod.getReturnType()))
            {
              throw new UnresolvedException("Return type must be BObject. Return type for " + getFunction() + " is " + commitMethod.getReturnType().getName());
            }
            // The class returned by commit sets this function's return type.
            setReturnType(Sys.getType(commitMethod.getReturnType()).getTypeSpec());
            BIAggregator aggFunc = (BIAggregator) candidates[c].getInstance();
            return new FunctionRecord(aggFunc, aggregateMethod, commitMethod);
          }
        }
        catch (ClassCastException cce)
        {
          // Raised when the candidate's instance is not a BIAggregator.
          throw new UnresolvedException("Implementation of " + candidates[c] + " does not implement BIAggregateFunction", cce);
        }
        catch (UnresolvedException ue)
        {
          // re-throw if already a UnresolvedException
          throw ue;
        }
        catch (Exception e)
        {
          throw new UnresolvedException("Could not resolve: " + candidates[c], e);
        }
      }
      // no candidates resolved at this point
      buf.append("Could not find a BIAggregateFunction that takes the following parameters:\n")
          .append(toFunctionDebug(getFunction(), paramTypes))
          .append("\n")
          .append("Try narrowing your extent.");
      // Reached when no candidate has a matching aggregate method, including when the candidate
      // array is empty.
      throw new UnresolvedException(buf.toString());
    }
    catch (IllegalAccessException iae)
    {
      // Raised when aggregateDef.get cannot access the field.
      throw new UnresolvedException("Could not cast to javax.baja.sys.Type[]", iae);
    }
  }
  
  /**
   * Checks for distinct parameter values by storing the original parameters in a buffer and
   * checking to see if we have already encountered them.
   * 
   * @param prototype the prototype the parameters are aggregated for.
   * @param paramValues the parameters being aggregated.
   * @return true if the parameters of this aggregation are distinct. Otherwise false.
   */
  private boolean isDistinctParameters(BObject prototype, BObject[] paramValues)
  {
    // Each prototype owns a tree of nested maps with one level per parameter, keyed by value. For
    // the tuples (a,b), (a,b), (a,c): the first call adds a then b and returns true, the second
    // finds every key and returns false, and the third adds c under a and returns true. Every
    // level is inserted even after a new key is found, so the full tuple is recorded.
    boolean isDistinct = false;
    HashMap paramMap = (HashMap)distinctParams.get(prototype);
    // A prototype seen for the first time always counts as distinct, even when there are no
    // parameters.
    if(paramMap == null)
    {
      paramMap = new HashMap();
      distinctParams.put(prototype,paramMap);
      isDistinct = true;
    }
                  
    for(int i = 0; i < paramValues.length; i++)
    {
      if(!paramMap.containsKey(paramValues[i]))
      {
        isDistinct = true;
        paramMap.put(paramValues[i],new HashMap());
      }
      paramMap = (HashMap)paramMap.get(paramValues[i]);
    }
    return isDistinct;
  }  

  public BObject evaluate(BObject root, Context cx) 
  {
    // A null root gives Java null, not BNull.
    if (root == null) return null;

    FunctionRecord record;
    synchronized (resolvedPrototypes)
    {
      record = (FunctionRecord) resolvedPrototypes.get(root);
    }
    // No accumulate ran for this prototype, so it has no aggregator yet.
    if (record == null)
    {
      return BNull.NULL;
    }
    // The commit method takes no arguments and returns the value built up by the earlier aggregate
    // calls.
    try 
    {
      // commit the accumulated result
      return (BObject)record.commit.invoke(record.function, (Object[])null);
    }
    catch (Exception e)
    {
      // A failing commit is printed and turned into BNull instead of being thrown.
      e.printStackTrace();
      return BNull.NULL;
    }
       
  }

  public boolean isScalar()
  {
    // Always false, which makes isAggregate true for this class.
    return false;
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private Field aggregateDef;
  private HashMap resolvedPrototypes; // need separate function records per prototype
  private HashMap distinctParams;

  ////////////////////////////////////////////////////////////////
  // FunctionRecord
  //
  //   This is what we hold on to
  //   for subsequent accumulation
  //   function calls
  // ////////////////////////////////////////////////////////////

  private class FunctionRecord
  {
    /**
     * The aggregator instance that holds the running state; aggregate and commit are invoked on it
     * by reflection.
     */
    BIAggregator function;
    Method aggregate;
    Method commit;
    public FunctionRecord(BIAggregator function, Method aggregate, Method commit)
    {
      this.function = function;
      this.aggregate = aggregate;
      this.commit = commit;
    }
  }
}
