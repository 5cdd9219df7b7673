/*
 * Parses one select statement into a BSelect by walking the tokenizer with a one-token lookahead
 * held in current. Each clause is optional and tried in a fixed order, so a clause written out of
 * that order stops parsing there. Expressions go to ExprParser on the same tokenizer, and where
 * and having must type as boolean.
 */
package com.tridium.bql.compiler;

import com.tridium.bql.BBqlExtent;
import com.tridium.bql.BSelect;

import java.util.ArrayList;

import javax.baja.query.BExpression;
import javax.baja.query.BOrderByColumn;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.util.Columns;

/**
 * SelectParser parses a select statement:
 * <pre>
 * select [distinct] [top n] (* | expr [as 'name'], ...)
 *   [from type, ... [depth n] [stop]]
 *   [where expr] [group by expr, ...] [having expr]
 *   [order by expr [asc|desc], ...]
 * </pre>
 * An order-by number is the 1-based position of a selected column. The token
 * that ends the statement is pushed back for the caller.
 */
public class SelectParser
  implements Constants
{
  public static BSelect parse(BqlTokenizer tokens)
  {
    return new SelectParser(tokens).select();
  }

  private SelectParser(BqlTokenizer tokens)
  {
    this.tokens = tokens;
  }

  private BSelect select()
  {
    BSelect s = new BSelect();
    // Loads the first token into current; every check below reads current.
    next();
    match(13);
    if (current.type == 19) { next(); s.setDistinct(true); }
    // Top takes a digits-only number token.
    if (current.type == 22) { next(); s.setTop(Long.parseLong(match(3).lex)); }

    // projection
    if (current.type == 6 && current.opType == 2)
      next();
    else
    {
      ArrayList<BProjectionColumn> cols = new ArrayList<>();
      do
      {
        if (!cols.isEmpty()) match(11);
        BProjectionColumn col = Columns.make(expr());
        if (current.type == 14)
        {
          next();
          col.as(current.type == 5 ? match(5).lex : matchWord().lex);
        }
        cols.add(col);
      }
      while (current.type == 11);
      s.setProjection(cols.toArray(new BProjectionColumn[cols.size()]));
    }

    // extent
    BBqlExtent extent = new BBqlExtent("");
    if (current.type == 15)
    {
      next();
      StringBuilder id = new StringBuilder();
      // Collects type specs and identifiers until the words depth or stop. A comma is consumed
      // only when a type spec or identifier follows it, so "from baja:Folder, control:NumericPoint
      // depth 2" gives the text "baja:Folder, control:NumericPoint" and depth 2.
      while (current.type == 23 || (current.type == 1 && !isWord("depth") && !isWord("stop")))
      {
        if (id.length() > 0) id.append(", ");
        id.append(next().lex);
        int after = (current.type == 11) ? tokens.peek().type : -1;
        if (after != 23 && after != 1) break;
        next();
      }
      extent.setUnparsed(id.toString());
      if (isWord("depth")) { next(); extent.setDepth(Integer.parseInt(match(3).lex)); }
      if (isWord("stop")) { next(); extent.setStop(true); }
    }
    s.setExtent(extent);

    if (current.type == 16)
    {
      next();
      // Remembered before parsing so a non-boolean condition is reported where it starts.
      int start = current.index;
      BExpression where = expr();
      if (!ExprUtil.isBoolean(where)) throw new BooleanRequiredException(start);
      s.setWhere(where);
    }

    if (current.type == 20)
    {
      next();
      match(18);
      ArrayList<BExpression> groups = new ArrayList<>();
      groups.add(expr());
      while (current.type == 11) { next(); groups.add(expr()); }
      s.setGroupBy(groups.toArray(new BExpression[groups.size()]));
    }

    if (current.type == 21)
    {
      next();
      int start = current.index;
      BExpression having = expr();
      if (!ExprUtil.isBoolean(having)) throw new BooleanRequiredException(start);
      s.setHaving(having);
    }

    if (current.type == 17)
    {
      next();
      match(18);
      ArrayList<BOrderByColumn> cols = new ArrayList<>();
      do
      {
        if (!cols.isEmpty()) match(11);
        BExpression e = expr();
        boolean asc = true;
        if (current.type == 24) next();
        else if (current.type == 27) { next(); asc = false; }
        cols.add(new BOrderByColumn(e, asc));
      }
      while (current.type == 11);
      s.setOrdering(cols.toArray(new BOrderByColumn[cols.size()]));
    }

    // Hands the terminating token back for the caller.
    tokens.push(current);
    return s;
  }

  /** Parse one expression starting at the current token. */
  private BExpression expr()
  {
    // The expression parser reads from the same tokenizer, so current is handed back first; next()
    // afterwards refills current from the tokenizer.
    tokens.push(current);
    BExpression e = new ExprParser().parse(tokens);
    next();
    return e;
  }

  private boolean isWord(String word)
  {
    return current.type == 1 && current.lex.equalsIgnoreCase(word);
  }

  /**
   * Returns the token just passed and advances the lookahead.
   */
  private Token next()
  {
    Token result = current;
    current = tokens.next();
    return result;
  }

  /**
   * Throws with the expected and found codes at current's position.
   */
  private Token match(int type)
  {
    if (current.type != type)
      throw new UnexpectedTokenTypeException(current.index, type, current.type);
    return next();
  }

  private Token matchWord()
  {
    if (!current.isWord)
      throw new UnexpectedTokenTypeException(current.index, 1, current.type);
    return next();
  }

  private final BqlTokenizer tokens;
  private Token current;
}
