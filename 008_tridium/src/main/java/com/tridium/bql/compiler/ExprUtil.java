package com.tridium.bql.compiler;

import com.tridium.bql.FunctionUtil;
import com.tridium.bql.expression.BAggregateFunction;
import com.tridium.bql.expression.BBqlFunction;
import com.tridium.bql.expression.BPath;
import com.tridium.bql.query.BqlVisitor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.baja.query.BExpression;
import javax.baja.query.BNull;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BListExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ExprUtil types and classifies expressions for the parsers. The static type of an
 * expression is the class of its value when the compiler can know it, else null
 * (paths, null literals and functions of several return types are checked at run time).
 */
public class ExprUtil
  implements Constants
{
  /**
   * Tag a new expression with what the compiler knows of it: a function gets the
   * return type shared by its library methods (or aggregators' commit methods).
   */
  public static BExpression tag(BExpression e)
  {
    if (e instanceof BBqlFunction && ((BBqlFunction)e).getReturnType() == null)
    {
      BBqlFunction f = (BBqlFunction)e;
      Class cls = f.getLib().getResolvedType().getTypeClass();
      Class ret = null;
      if (f instanceof BAggregateFunction)
      {
        try
        {
          Field def = FunctionUtil.getAggregateDef(cls, f.getFunction());
          Type[] aggs = (Type[])def.get(null);
          for (int i = 0; i < aggs.length; i++)
            ret = common(ret, aggs[i].getTypeClass().getMethod("commit").getReturnType(), i == 0);
        }
        catch (Exception x) { ret = null; }
      }
      else
      {
        Method[] ms = cls.getMethods();
        boolean first = true;
        for (int i = 0; i < ms.length; i++)
        {
          if (!ms[i].getName().equals(f.getFunction())) continue;
          ret = common(ret, ms[i].getReturnType(), first);
          first = false;
        }
      }
      // a generic return type (BObject, BValue, ...) says nothing, so it stays unknown
      if (ret != null && BObject.class.isAssignableFrom(ret) && !Modifier.isAbstract(ret.getModifiers()) || ret == BNumber.class)
        f.setReturnType(Sys.getType(ret).getTypeSpec());
    }
    return e;
  }

  private static Class common(Class a, Class b, boolean first)
  {
    if (first) return b;
    return (a == b) ? a : null;
  }

  /** The class of the expression's value, or null when unknown at compile time. */
  public static Class staticType(BExpression e)
  {
    if (e instanceof BSimpleExpression)
    {
      BObject v = ((BSimpleExpression)e).getSimpleValue();
      return (v == null || v instanceof BNull) ? null : v.getClass();
    }
    if (e instanceof BListExpression) return BListExpression.class;
    if (e instanceof BBqlFunction)
    {
      BBqlFunction f = (BBqlFunction)e;
      try
      {
        return f.getReturnType() == null ? null : f.getReturnType().getResolvedType().getTypeClass();
      }
      catch (RuntimeException x)
      {
        return null;
      }
    }
    int op = getOpId(e);
    if (op == 0 || op == 1 || (op >= 2 && op <= 4 && isBinary(e)))
    {
      if (op == 0 && isBinary(e))
      {
        // '+' joins strings when one side is a string
        Class l = staticType(((BBinaryExpression)e).lhs());
        Class r = staticType(((BBinaryExpression)e).rhs());
        if (l == BString.class || r == BString.class) return BString.class;
      }
      return BNumber.class;
    }
    if (op >= 5) return BBoolean.class;
    return null;
  }

  public static boolean isBoolean(BExpression e)
  {
    Class c = staticType(e);
    return c == null || BBoolean.class.isAssignableFrom(c);
  }

  public static boolean isComparable(BExpression e)
  {
    Class c = staticType(e);
    return c == null
      || BNumber.class.isAssignableFrom(c)
      || BString.class.isAssignableFrom(c)
      || BAbsTime.class.isAssignableFrom(c)
      || BRelTime.class.isAssignableFrom(c)
      || (BEnum.class.isAssignableFrom(c) && !BBoolean.class.isAssignableFrom(c));
  }

  /** A literal, or an operator or list over literals only. */
  public static boolean isConstant(BExpression e)
  {
    if (e instanceof BSimpleExpression) return true;
    if (e instanceof BBinaryExpression)
      return isConstant(((BBinaryExpression)e).lhs()) && isConstant(((BBinaryExpression)e).rhs());
    if (e instanceof BUnaryExpression)
      return isConstant(((BUnaryExpression)e).operand());
    if (e instanceof BListExpression)
    {
      BExpression[] list = ((BListExpression)e).getExpressions();
      for (int i = 0; i < list.length; i++)
        if (!isConstant(list[i])) return false;
      return true;
    }
    return false;
  }

  public static boolean isSimple(BExpression e) { return e instanceof BSimpleExpression; }

  public static boolean isUnary(BExpression e) { return e instanceof BUnaryExpression; }

  public static boolean isBinary(BExpression e) { return e instanceof BBinaryExpression; }

  public static boolean isField(BExpression e) { return e instanceof BPath; }

  public static boolean isAggregateFunction(BExpression e) { return e instanceof BAggregateFunction; }

  /** True when an aggregate function appears anywhere in the expression. */
  public static boolean isAggregateExpr(BExpression e)
  {
    if (isAggregateFunction(e)) return true;
    if (e instanceof BBinaryExpression)
      return isAggregateExpr(((BBinaryExpression)e).lhs()) || isAggregateExpr(((BBinaryExpression)e).rhs());
    if (e instanceof BUnaryExpression)
      return isAggregateExpr(((BUnaryExpression)e).operand());
    if (e instanceof BBqlFunction)
    {
      BExpression[] ps = ((BBqlFunction)e).getParameterList().getExpressions();
      for (int i = 0; i < ps.length; i++)
        if (isAggregateExpr(ps[i])) return true;
    }
    return false;
  }

  public static String toExprStr(BExpression e)
  {
    BqlVisitor v = new BqlVisitor();
    v.visit(e);
    return v.getQueryString();
  }

  /** The operator code (index in OPTYPE_STRINGS) of a unary or binary expression, else -1. */
  public static int getOpId(BExpression e)
  {
    String op = null;
    if (e instanceof BBinaryExpression) op = ((BBinaryExpression)e).op();
    else if (e instanceof BUnaryExpression) op = ((BUnaryExpression)e).op();
    if (op == null) return -1;
    for (int i = 0; i < OPTYPE_STRINGS.length; i++)
      if (OPTYPE_STRINGS[i].equalsIgnoreCase(op)) return i;
    return -1;
  }
}
