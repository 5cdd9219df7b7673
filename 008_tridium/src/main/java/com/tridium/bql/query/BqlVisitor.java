/*
 * Turns expression trees and projection columns back into query text, reusing one buffer. visit
 * clears the buffer and write walks the tree. Parentheses are inserted only where operator
 * precedence requires them. Functions are written with the library prefix their library needs.
 * Literals are written in a form the parser reads back.
 */
package com.tridium.bql.query;

import com.tridium.bql.BBqlLibrary;
import com.tridium.bql.BBqlTime;
import com.tridium.bql.compiler.Constants;
import com.tridium.bql.compiler.ExprUtil;
import com.tridium.bql.expression.BBqlFunction;
import com.tridium.bql.expression.BPath;

import javax.baja.query.BExpression;
import javax.baja.query.BNull;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BListExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.util.BTypeSpec;

/**
 * BqlVisitor writes an expression back as BQL text that parses to the same tree.
 * Each visit replaces the text of the one before.
 */
public class BqlVisitor
  implements Constants
{
  public void visit(BExpression e)
  {
    // Clearing first lets one visitor be reused for many expressions.
    buf.setLength(0);
    write(e);
  }

  public void visit(BProjectionColumn col)
  {
    buf.setLength(0);
    write(col.getColumnExpression());
    // The alias is quoted, so aliases with spaces or quotes survive.
    if (col.getAlias() != null) buf.append(" as ").append(quote(col.getAlias()));
  }

  public String getQueryString() { return buf.toString(); }

  private void write(BExpression e)
  {
    if (e instanceof BBinaryExpression)
    {
      BBinaryExpression b = (BBinaryExpression)e;
      int p = precedence(ExprUtil.getOpId(b));
      child(b.lhs(), p, false);
      buf.append(' ').append(b.op()).append(' ');
      child(b.rhs(), p, true);
    }
    else if (e instanceof BUnaryExpression)
    {
      BUnaryExpression u = (BUnaryExpression)e;
      buf.append(u.op());
      // Op 12 gets a space after its operator text, so a word operator stays separate from its
      // operand.
      if (ExprUtil.getOpId(u) == 12) buf.append(' ');
      // An operand passes 7 as its parent precedence, which is above every binary precedence, so a
      // binary operand is always parenthesized.
      child(u.operand(), 7, false);
    }
    else if (e instanceof BSimpleExpression) literal(((BSimpleExpression)e).getSimpleValue());
    else if (e instanceof BPath) buf.append(e.toString());
    else if (e instanceof BListExpression) list((BListExpression)e, '[', ']');
    else if (e instanceof BBqlFunction) function((BBqlFunction)e);
    else buf.append(e);
  }

  /** Operands that bind less tightly than their operator are put in parentheses. */
  private void child(BExpression e, int parent, boolean right)
  {
    // Non-binary operands get 8 and are never parenthesized.
    int p = (e instanceof BBinaryExpression) ? precedence(ExprUtil.getOpId(e)) : 8;
    // At equal precedence only the right side is wrapped. (a - b) - c prints as a - b - c, while a
    // - (b - c) keeps its parentheses.
    boolean paren = p < parent || (right && p == parent);
    if (paren) buf.append('(');
    write(e);
    if (paren) buf.append(')');
  }

  private static int precedence(int op)
  {
    switch (op)
    {
      case 14: return 1;
      case 13: return 2;
      case 0: case 1: return 4;
      case 2: case 3: case 4: return 5;
      case 12: return 6;
      // Any op not listed, comparisons included, ranks at 3, between op 13 and ops 0 and 1.
      default: return 3;
    }
  }

  private void function(BBqlFunction f)
  {
    BTypeSpec lib = f.getLib();
    String name = f.getFunction();
    int args = f.getParameterList().getExpressions().length;
    if (lib.equals(BBqlTime.TYPE.getTypeSpec()))
    {
      // These three zero-argument names are written bare, with no prefix or parentheses.
      if (args == 0 && (name.equals(TOKEN_STRINGS[29]) || name.equals(TOKEN_STRINGS[30]) || name.equals(TOKEN_STRINGS[31])))
      {
        buf.append(name);
        return;
      }
      buf.append(TOKEN_STRINGS[33]).append('.');
    }
    else if (!lib.equals(BBqlLibrary.TYPE.getTypeSpec()))
      buf.append(lib.encodeToString()).append('.');
    buf.append(name);
    if (f.isDistinct()) buf.append("(distinct ");
    // With distinct, the opening text has already been written, so an open character of 0 stops
    // list from adding a second parenthesis.
    list(f.getParameterList(), f.isDistinct() ? 0 : '(', ')');
  }

  private void list(BListExpression l, char open, char close)
  {
    if (open != 0) buf.append(open);
    BExpression[] es = l.getExpressions();
    for (int i = 0; i < es.length; i++)
    {
      if (i > 0) buf.append(", ");
      write(es[i]);
    }
    buf.append(close);
  }

  private void literal(BObject v)
  {
    // Both Java null and BNull write the same keyword.
    if (v == null || v instanceof BNull) buf.append(TOKEN_STRINGS[26]);
    else if (v instanceof BString) buf.append(quote(((BString)v).getString()));
    else if (v instanceof BBoolean || v instanceof BNumber) buf.append(v);
    else if (v instanceof BTypeSpec) buf.append(((BTypeSpec)v).encodeToString());
    else if (v instanceof BFrozenEnum)
      buf.append(v.getType()).append('.').append(((BFrozenEnum)v).getTag());
    else if (v instanceof BSimple)
    {
      // Other simples are written as their type followed by their quoted encoding; if encoding
      // fails, their toString is written instead.
      try { buf.append(v.getType()).append(' ').append(quote(((BSimple)v).encodeToString())); }
      catch (java.io.IOException x) { buf.append(v); }
    }
    else buf.append(v);
  }

  private static String quote(String s)
  {
    StringBuilder q = new StringBuilder("'");
    for (char c : s.toCharArray())
    {
      // A quote or backslash is escaped with a backslash, and a newline becomes \n. For example,
      // it's becomes 'it\'s'.
      if (c == '\'' || c == '\\') q.append('\\');
      if (c == '\n') { q.append("\\n"); continue; }
      q.append(c);
    }
    return q.append('\'').toString();
  }

  private final StringBuilder buf = new StringBuilder();
}
