/*
 * Checks the query language's rules end to end. Expressions are parsed from tokens and either
 * printed back, to see which parentheses survive, or evaluated against a small component row.
 * Whole query strings are compiled through BqlQuery.make to check the key, column and arguments of
 * each compile error. The last test groups struct rows through an aggregate table and evaluates a
 * count against a group row. The helpers expr, eval and fails are shared by the tests and keep no
 * state between them.
 */
package com.tridium.bql;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.bql.collection.BAggregateTable;
import com.tridium.bql.compiler.BqlTokenizer;
import com.tridium.bql.compiler.ExprParser;
import com.tridium.bql.compiler.ExprUtil;
import com.tridium.bql.compiler.InvalidNumberException;
import com.tridium.bql.compiler.RuntimeCompilerException;
import com.tridium.bql.compiler.SelectParser;
import com.tridium.bql.expression.ExprEngine;
import com.tridium.collection.BListTable;

import java.util.ArrayList;
import java.util.List;

import javax.baja.bql.BqlQuery;
import javax.baja.query.BExpression;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

import org.junit.jupiter.api.Test;

/** The rules the query jobs rest on: precedence, type checks, compile errors, grouping. */
public class BqlRulesTest
{
  /**
   * Parses text as a bare expression rather than a full select, so tests can print or evaluate it
   * directly.
   */
  static BExpression expr(String text)
  {
    return new ExprParser().parse(new BqlTokenizer(text));
  }

  static String eval(String text)
  {
    // Every eval runs against a fresh row with a = 6 and b = "hello", so the expected values below
    // are computed from those two.
    BComponent row = new BComponent();
    row.add("a", javax.baja.sys.BInteger.make(6));
    row.add("b", javax.baja.sys.BString.make("hello"));
    // The result is compared as its string form, so tests match text such as 13 or 3.0.
    return new ExprEngine(null).evaluate(expr(text), row, null).toString();
  }

  static RuntimeCompilerException fails(String bql)
  {
    return assertThrows(RuntimeCompilerException.class, () -> BqlQuery.make(bql));
  }

  @Test
  void precedenceAndEvaluation()
  {
    // Printing drops parentheses that precedence already implies: and binds tighter than or, so a
    // or (b and c) loses them while (a or b) and c keeps them.
    assertEquals("a or b and c", ExprUtil.toExprStr(expr("a or (b and c)")));
    assertEquals("(a or b) and c", ExprUtil.toExprStr(expr("(a or b) and c")));
    // Subtraction is not associative, so the right-hand group is kept.
    assertEquals("a - (1 - 2)", ExprUtil.toExprStr(expr("a - (1 - 2)")));
    // Multiplication binds first: 2 * 6 = 12, plus 1 gives 13.
    assertEquals("13", eval("1 + 2 * a"));
    assertEquals("-5", eval("1 - a"));
    // Division gives a floating result, so 6 / 2 prints as 3.0, not 3.
    assertEquals("3.0", eval("a / 2"));
    assertEquals("0.5", eval(".5"));
    assertEquals("true", eval("not (a = 7) or false"));
    assertEquals("not (a = 7)", ExprUtil.toExprStr(expr("not (a = 7)")));
    // hello matches h_l* with _ standing for the e, and 6 is in the list.
    assertEquals("true", eval("a in [1, 6] and b like 'h_l*' and b != 'x'"));
    // A name the row lacks makes the comparison false rather than raising an error.
    assertEquals("false", eval("missing > 1"));
    // With a string operand, + concatenates, giving hello followed by 6.
    assertEquals("hello6", eval("b + a"));
    // A type name without a module prefix reads the same as baja:AbsTime, so the two literals are
    // equal.
    assertEquals("true", eval("AbsTime '2026-01-05T10:00:00.000Z' = baja:AbsTime '2026-01-05T10:00:00.000Z'"));
  }

  @Test
  void typeChecksGiveTheirKeys()
  {
    assertEquals("required.boolean", fails("select a from baja:Folder where a + 1").getKey());
    assertEquals("required.boolean", fails("1 and true").getKey());
    assertEquals("required.numeric", fails("a + true").getKey());
    assertEquals("required.numeric", fails("-'x' = 1 or -true").getKey());
    assertEquals("required.comparable", fails("a < (1 = 1)").getKey());
    assertEquals("simpleTypeRequired", fails("a like 1").getKey());
    // The error points at the operand that fails the check: b starts at column 10, counting the
    // first character as 0.
    RuntimeCompilerException e = fails("a = 1 and b + 1 and c");
    assertEquals("required.boolean", e.getKey());
    assertEquals(10, e.getColumn());
  }

  @Test
  void compileErrorPaths()
  {
    // Some errors carry their message text as the key instead of a lexicon key.
    assertEquals("The right side of in must be a list [a, b, ...] or a function", fails("a in 1").getKey());
    assertEquals("A function cannot take distinct with *", fails("count(distinct *)").getKey());
    assertEquals("A function cannot take * with other arguments", fails("count(*, a)").getKey());
    // A malformed number has its own exception type, which keeps the literal as written.
    InvalidNumberException n = assertThrows(InvalidNumberException.class, () -> BqlQuery.make("1.x"));
    assertEquals("1.x", n.getLiteral());
    assertEquals("unrecogized.type", fails("a = baja:NoSuchType 'x'").getKey());
    assertEquals("unrecogized.module", fails("a = nomodule:X 'x'").getKey());
    assertEquals("literal.parseError", fails("a = baja:Integer 'abc'").getKey());
    assertEquals("invalid.enum.tag", fails("a = baja:Integer.x").getKey());
    assertEquals("unexpectedSymbol", fails("a = ").getKey());
    assertEquals("unrecognized", fails("a # 1").getKey());
    assertEquals("unexpected.operator", fails("a = 1 not b").getKey());
    // Here b is left where the parser wanted the end of input. The args hold the expected token
    // kind, then the one found, and toDisplay prints the column in parentheses, then the key, then
    // the args in braces.
    RuntimeCompilerException t = fails("select a b");
    assertEquals("unexpectedToken", t.getKey());
    assertArrayEquals(new String[] { "end of input", "identifier" }, t.getArgs());
    assertEquals("(10): unexpectedToken {end of input,identifier}", t.toDisplay());
  }

  /** A non-component row: the aggregates are stored under its copy, which the group row must hold. */
  public static class Rec extends BStruct
  {
    /**
     * The one property the query selects and groups by, 0 by default.
     */
    public static final Property v = newProperty(0, 0, null);
  }

  @Test
  void groupsOfStructRows()
  {
    List<BIObject> rows = new ArrayList<>();
    // Values 1, 2, 1 make two groups, one of them holding two rows.
    for (int i : new int[] { 1, 2, 1 })
    {
      Rec r = new Rec();
      r.setInt(Rec.v, i);
      rows.add(r);
    }
    BSelect select = SelectParser.parse(new BqlTokenizer("select v, count(*) group by v"));
    BAggregateTable t = new BAggregateTable(new BListTable<>(rows), select, null);
    // Two distinct values of v give two group rows.
    assertEquals(2, t.size());
    BExpression count = select.getProjection().getProjectionColumns()[1].getColumnExpression();
    // The count evaluated on group 0's row object is 2, so that group is v = 1, and its aggregates
    // are found through the row the group holds.
    assertEquals("2", select.getExprEngine().evaluate(count, (BObject)t.get(0).rowObject(), null).toString());
    // The v column of the group row carries no flags.
    assertEquals(0, t.getFlags(0, t.getColumns().get("v")));
  }
}
