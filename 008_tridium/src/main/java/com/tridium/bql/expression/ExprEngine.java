/*
 * Evaluates a query expression tree against one row object and returns a framework value. Literal
 * values, dotted field paths, functions and operators are dispatched from evaluate, which recurses
 * into operands. Paths read properties first, then script fields. Library functions are called by
 * reflection, with their arguments evaluated first. Arithmetic keeps integer results when both
 * sides are integers. Equality and ordering work across kinds: numbers compare by value, and enums
 * compare with their tag or ordinal. Missing values become BNull, and any ordering comparison
 * involving BNull is false. The only state is the date-time source passed to time functions.
 */
package com.tridium.bql.expression;

import com.tridium.bql.BBqlTime;
import com.tridium.bql.BDateTimeSource;
import com.tridium.bql.FunctionUtil;
import com.tridium.bql.compiler.ExprUtil;
import com.tridium.script.ScriptField;
import com.tridium.script.ScriptUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.UnresolvedException;
import javax.baja.query.BExpression;
import javax.baja.query.BNull;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BListExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/**
 * ExprEngine evaluates an expression tree on one row object. A missing field or
 * a failed operation gives BNull; comparisons with BNull are false.
 */
public class ExprEngine
{
  /**
   * The source may be null; call then hands time functions a fresh BDateTimeSource on each call.
   */
  public ExprEngine(BDateTimeSource source)
  {
    this.source = source;
  }

  public BObject evaluate(BExpression e, BObject o, Context cx)
  {
    if (e instanceof BSimpleExpression)
    {
      BObject v = ((BSimpleExpression)e).getSimpleValue();
      // A literal holding Java null is turned into BNull, so callers never get a Java null back.
      return v == null ? BNull.NULL : v;
    }
    if (e instanceof BPath) return path(((BPath)e).getParts(), o, cx);
    // Aggregates are tested before the general function case, so any aggregate that is also a
    // BBqlFunction uses its own evaluate instead of the reflective call.
    if (e instanceof BAggregateFunction) return ((BAggregateFunction)e).evaluate(o, cx);
    if (e instanceof BBqlFunction) return call((BBqlFunction)e, o, cx);
    if (e instanceof BUnaryExpression) return unary((BUnaryExpression)e, o, cx);
    if (e instanceof BBinaryExpression) return binary((BBinaryExpression)e, o, cx);
    // Reached for any other node, including a bare list; a list is only valid as the right side of
    // the op-15 membership test, which handles it in the in method.
    throw new UnresolvedException("Cannot evaluate " + ExprUtil.toExprStr(e));
  }

////////////////////////////////////////////////////////////////
// Paths
////////////////////////////////////////////////////////////////

  private BObject path(String[] parts, BObject o, Context cx)
  {
    BObject cur = o;
    // The walk stops at the first missing step. For a.b.c where a is missing, field is never asked
    // for b or c, and the result is BNull.
    for (int i = 0; i < parts.length && cur != null && !(cur instanceof BNull); i++)
      cur = field(cur, parts[i], cx);
    return cur == null ? BNull.NULL : cur;
  }

  /** Read one field: a property, else a script field (getter, public field, bit, facet). */
  public static BObject field(BObject o, String name, Context cx)
  {
    if (o instanceof BComplex)
    {
      Property p = ((BComplex)o).getProperty(name);
      // A real property wins, so a script field with the same name is never read for a BComplex.
      if (p != null) return ((BComplex)o).get(p);
    }
    ScriptField f = ScriptUtil.getField(o, name);
    // An unknown name gives BNull rather than an error, which lets a query run over rows of mixed
    // types.
    if (f == null) return BNull.NULL;
    try
    {
      return toBObject(f.scriptGet(o, cx));
    }
    catch (Exception x)
    {
      // An exception thrown by a getter is swallowed into BNull, so one bad row does not stop the
      // query.
      return BNull.NULL;
    }
  }

  /** Java values read from fields become simple values. */
  public static BObject toBObject(Object v)
  {
    if (v == null) return BNull.NULL;
    // Framework values pass through unchanged; only Java boxes are wrapped.
    if (v instanceof BObject) return (BObject)v;
    if (v instanceof Boolean) return BBoolean.make(((Boolean)v).booleanValue());
    if (v instanceof Integer) return BInteger.make(((Integer)v).intValue());
    if (v instanceof Long) return BLong.make(((Long)v).longValue());
    if (v instanceof Float) return BFloat.make(((Float)v).floatValue());
    if (v instanceof Double) return BDouble.make(((Double)v).doubleValue());
    // Any other Java value becomes its toString text.
    return BString.make(v.toString());
  }

////////////////////////////////////////////////////////////////
// Functions
////////////////////////////////////////////////////////////////

  private BObject call(BBqlFunction f, BObject o, Context cx)
  {
    // The library class is resolved on every call; the method is then looked up by the runtime
    // classes of the evaluated arguments.
    Class lib = f.getLib().getResolvedType().getTypeClass();
    BExpression[] ps = f.getParameterList().getExpressions();
    // time functions read the clock of this query first
    int skip = (lib == BBqlTime.class) ? 1 : 0;
    Object[] args = new Object[ps.length + skip];
    Class[] types = new Class[args.length];
    if (skip == 1)
    {
      // The clock is prepended as an extra first argument, so a time function called with one
      // parameter is looked up with two.
      args[0] = (source == null) ? new BDateTimeSource() : source;
      types[0] = BDateTimeSource.class;
    }
    for (int i = 0; i < ps.length; i++)
    {
      args[i + skip] = evaluate(ps[i], o, cx);
      // Argument types come from the evaluated values, not from declarations. For example, temp
      // evaluating to a BDouble selects an overload that takes BDouble.
      types[i + skip] = args[i + skip].getClass();
    }
    Method m = FunctionUtil.getFunction(lib, f.getFunction(), types, true);
    if (m == null)
      throw new UnresolvedException(BBqlFunction.toFunctionDebug(f.getFunction(), types));
    try
    {
      // The method is invoked as static (null receiver), and its return value is converted like a
      // field value.
      return toBObject(m.invoke(null, args));
    }
    catch (InvocationTargetException x)
    {
      // The function's own exception is unwrapped and becomes the cause.
      throw new UnresolvedException(f.getFunction(), x.getTargetException());
    }
    catch (IllegalAccessException x)
    {
      throw new UnresolvedException(f.getFunction(), x);
    }
  }

////////////////////////////////////////////////////////////////
// Operators
////////////////////////////////////////////////////////////////

  private BObject unary(BUnaryExpression e, BObject o, Context cx)
  {
    BObject v = evaluate(e.operand(), o, cx);
    switch (ExprUtil.getOpId(e))
    {
      // Op 12 inverts a boolean; any other operand, BNull included, gives BNull.
      case 12:
        if (!(v instanceof BBoolean)) return BNull.NULL;
        return BBoolean.make(!((BBoolean)v).getBoolean());
      // Op 1 negates a number: a float or double operand gives a BDouble, and other numbers give a
      // BLong, so negating BInteger 3 gives BLong -3.
      case 1:
        if (v instanceof BDouble || v instanceof BFloat) return BDouble.make(-((BNumber)v).getDouble());
        if (v instanceof BNumber) return BLong.make(-((BNumber)v).getLong());
        return BNull.NULL;
      // Any other unary op returns its operand unchanged.
      default:
        return v;
    }
  }

  private BObject binary(BBinaryExpression e, BObject o, Context cx)
  {
    int op = ExprUtil.getOpId(e);
    BObject l = evaluate(e.lhs(), o, cx);
    // and, or evaluate their right side only when needed
    if (op == 13) return BBoolean.make(isTrue(l) && isTrue(evaluate(e.rhs(), o, cx)));
    if (op == 14) return BBoolean.make(isTrue(l) || isTrue(evaluate(e.rhs(), o, cx)));
    // Membership gets the unevaluated right side, so the in method can walk a literal list element
    // by element.
    if (op == 15) return BBoolean.make(in(l, e.rhs(), o, cx));

    BObject r = evaluate(e.rhs(), o, cx);
    switch (op)
    {
      // Ops 0 to 4 are arithmetic; any ops not listed in this switch fall through to the ordering
      // branch.
      case 0: case 1: case 2: case 3: case 4:
        return arithmetic(op, l, r);
      case 5: return BBoolean.make(isEqual(l, r));
      case 6: return BBoolean.make(!isEqual(l, r));
      case 11:
        if (l instanceof BNull) return BBoolean.FALSE;
        // The right side is the pattern and the left side is the text being tested; an enum is
        // matched by its tag.
        return BBoolean.make(new Pattern(text(r)).isMatch(text(l)));
      default:
        // Ordering with BNull on either side, or with two values that cannot be compared, is false
        // rather than BNull.
        if (l instanceof BNull || r instanceof BNull) return BBoolean.FALSE;
        Integer c = compare(l, r);
        if (c == null) return BBoolean.FALSE;
        int x = c.intValue();
        switch (op)
        {
          case 7: return BBoolean.make(x < 0);
          case 8: return BBoolean.make(x <= 0);
          case 9: return BBoolean.make(x > 0);
          // Every op that falls to this inner default is tested as greater-or-equal.
          default: return BBoolean.make(x >= 0);
        }
    }
  }

  private boolean in(BObject l, BExpression rhs, BObject o, Context cx)
  {
    if (rhs instanceof BListExpression)
    {
      // List elements are evaluated lazily, and the loop stops at the first equal element.
      BExpression[] es = ((BListExpression)rhs).getExpressions();
      for (int i = 0; i < es.length; i++)
        if (isEqual(l, evaluate(es[i], o, cx))) return true;
      return false;
    }
    BObject r = evaluate(rhs, o, cx);
    if (r instanceof BITable)
    {
      // The cursor is closed even on the early return from inside the loop.
      try (TableCursor<?> c = ((BITable<?>)r).cursor())
      {
        while (c.next())
          if (isEqual(l, (BObject)c.get())) return true;
      }
      return false;
    }
    // A plain right-hand value makes membership the same as equality.
    return isEqual(l, r);
  }

  private static BObject arithmetic(int op, BObject l, BObject r)
  {
    // Op 0 concatenates when either side is a string, joining text() of each side; this check
    // comes before the number check.
    if (op == 0 && (l instanceof BString || r instanceof BString))
      return BString.make(text(l) + text(r));
    // If either side is not a number, the result is BNull. This covers BNull operands too.
    if (!(l instanceof BNumber) || !(r instanceof BNumber)) return BNull.NULL;
    BNumber a = (BNumber)l, b = (BNumber)r;
    // Op 3 always uses doubles, so BInteger 7 divided by BInteger 2 gives BDouble 3.5. The other
    // ops stay in long when both sides are BInteger or BLong, so 7 % 2 gives BLong 1.
    boolean integral = isIntegral(a) && isIntegral(b);
    if (integral && op != 3)
    {
      long x = a.getLong(), y = b.getLong();
      switch (op)
      {
        case 0: return BLong.make(x + y);
        case 1: return BLong.make(x - y);
        case 2: return BLong.make(x * y);
        // An integer remainder by zero gives BNull instead of throwing ArithmeticException. Long
        // overflow in +, - or * wraps, as Java long arithmetic does.
        default: return y == 0 ? BNull.NULL : BLong.make(x % y);
      }
    }
    double x = a.getDouble(), y = b.getDouble();
    switch (op)
    {
      case 0: return BDouble.make(x + y);
      case 1: return BDouble.make(x - y);
      case 2: return BDouble.make(x * y);
      // Double division by zero follows Java: 1.0 / 0.0 gives Infinity, and 0.0 / 0.0 gives NaN.
      case 3: return BDouble.make(x / y);
      default: return BDouble.make(x % y);
    }
  }

  private static boolean isIntegral(BNumber n)
  {
    return n instanceof BInteger || n instanceof BLong;
  }

  private static boolean isTrue(BObject v)
  {
    return v instanceof BBoolean && ((BBoolean)v).getBoolean();
  }

  private static String text(BObject v)
  {
    if (v instanceof BString) return ((BString)v).getString();
    // An enum is written by its tag, so comparisons and patterns see, for example, on rather than
    // an ordinal.
    if (v instanceof BEnum) return ((BEnum)v).getTag();
    return String.valueOf(v);
  }

  /** Equality across kinds: numbers by value, an enum with its tag or ordinal. */
  static boolean isEqual(BObject l, BObject r)
  {
    // BNull is equal only to BNull.
    if (l instanceof BNull || r instanceof BNull) return (l instanceof BNull) && (r instanceof BNull);
    if (l.equals(r)) return true;
    // Values of different kinds that fail equals can still be equal through compare. For example,
    // BInteger 2 equals BDouble 2.0, and an enum equals its tag string or its ordinal.
    Integer c = compare(l, r);
    return c != null && c.intValue() == 0;
  }

  /** Order of two values, or null when they do not compare. */
  @SuppressWarnings("unchecked")
  public static Integer compare(BObject l, BObject r)
  {
    // A non-boolean enum facing a number is compared by its ordinal, and one facing a string is
    // compared by its tag. Booleans are kept out of this conversion.
    if (l instanceof BEnum && !(l instanceof BBoolean) && !(r instanceof BEnum))
    {
      if (r instanceof BNumber) l = BInteger.make(((BEnum)l).getOrdinal());
      else if (r instanceof BString) l = BString.make(((BEnum)l).getTag());
    }
    // The mirrored case swaps the sides and negates the result, so compare(x, y) and compare(y, x)
    // have opposite signs.
    if (r instanceof BEnum && !(r instanceof BBoolean) && !(l instanceof BEnum))
      return negate(compare(r, l));
    if (l instanceof BNumber && r instanceof BNumber)
      return Integer.valueOf(Double.compare(((BNumber)l).getDouble(), ((BNumber)r).getDouble()));
    if (l instanceof BString && r instanceof BString)
      return Integer.valueOf(((BString)l).getString().compareTo(((BString)r).getString()));
    if (l instanceof BAbsTime && r instanceof BAbsTime)
      return Integer.valueOf(Long.compare(((BAbsTime)l).getMillis(), ((BAbsTime)r).getMillis()));
    if (l instanceof BRelTime && r instanceof BRelTime)
      return Integer.valueOf(Long.compare(((BRelTime)l).getMillis(), ((BRelTime)r).getMillis()));
    // Two enums compare by ordinal only when they share a type; different enum types give null.
    if (l instanceof BEnum && r instanceof BEnum && l.getType() == r.getType())
      return Integer.valueOf(Integer.compare(((BEnum)l).getOrdinal(), ((BEnum)r).getOrdinal()));
    // A string against any other kind compares by text. For example, a BString against a BDouble
    // is ordered by characters, not by value.
    if (l instanceof BString || r instanceof BString)
      return Integer.valueOf(text(l).compareTo(text(r)));
    return null;
  }

  private static Integer negate(Integer c)
  {
    // Keeps null, so an incomparable pair stays incomparable after swapping.
    return c == null ? null : Integer.valueOf(-c.intValue());
  }

  private final BDateTimeSource source;
}
