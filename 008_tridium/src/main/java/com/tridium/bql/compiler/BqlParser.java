package com.tridium.bql.compiler;

import com.tridium.bql.ExpressionQuery;
import com.tridium.bql.FunctionQuery;
import com.tridium.bql.FunctionSpec;
import com.tridium.bql.SelectQuery;

import java.util.ArrayList;

import javax.baja.bql.BqlQuery;
import javax.baja.nre.util.Array;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.util.Columns;
import javax.baja.sys.Clock;

/**
 * BqlParser is used to compile a BQL query string.
 */
public class BqlParser
  implements Constants
{
  
  /**
   * Command-line test of BQL parser.
   */
  public static void main(String[] args)
  {
    // Reads the query from args[0]; any failure, including a missing argument, is printed, not
    // thrown. Only BqlQuery.make is timed.
    try
    {
      String bql = args[0];
      long t0 = Clock.millis();
      BqlQuery q = BqlQuery.make(bql);
      long t1 = Clock.millis();
      System.out.println("QUERY = " + q);
      System.out.println("Time: " + (t1-t0) + " ms");
    }
    catch(Exception e)
    { 
      System.out.println(e);
      e.printStackTrace();
    }
  }
  
////////////////////////////////////////////////////////////////
// Parsing
////////////////////////////////////////////////////////////////

  /**
   * Parse for select query.
   */
  public BqlQuery parse(BqlTokenizer tokens)
  {
    return parse(tokens, false);
  }
  
  /**
   * Parse given query.
   */
  public BqlQuery parse(BqlTokenizer tokens, boolean sub)
  {
    // Parse state is kept in fields, so one instance handles one parse at a time.
    this.tokens = tokens;
    next();

    switch(current.type)
    {
      // A select query
      case 13:
        // The lookahead is pushed back so the delegated parser reads it again with its own first
        // next().
        tokens.push(current);
        query = new SelectQuery(SelectParser.parse(tokens));
        break;
        
      // A parenthesized sub query or a logical expression
      case 7:
        if (tokens.peek().type == 13)
        {
          match(7);
          tokens.push(current);
          query = parse(tokens, true);
          match(8);
          break;
        }
        else
        {
          tokens.push(current);
          query = ExpressionQuery.make(new ExprParser().parse(tokens));
          break;
        }

      // A collection request
      case 9:
        match(9);
        tokens.push(current);
        query = parseExpressionSet();
        break;
        
      // peek() looks ahead without consuming, so the token after the type spec decides the branch.
      case 23:
        Token peeked = tokens.peek();
        if (peeked.type == 12)
        {
          // Is this a function call or a boolean expression?
          FunctionSpec spec = function();
          if (spec != null)
          {
            query = new FunctionQuery(spec);
          }
          else
          {
            // function() returned null after consuming tokens, so the tokenizer is reset and
            // re-read before parsing the same input as an expression.
            tokens.reset();
            next();
            tokens.push(current);
            query = ExpressionQuery.make(new ExprParser().parse(tokens));
          }
        }
        else
        {
          tokens.push(current);
          query = ExpressionQuery.make(new ExprParser().parse(tokens));
        }
        
        break;
      default:
        // Parse as boolean expression
        tokens.push(current);
        query = ExpressionQuery.make(new ExprParser().parse(tokens));
    }

    // A sub-parse pushes its lookahead back for the caller. A top-level parse accepts only token
    // type 2 or 28 here, and anything else makes match(2) throw.
    next();
    if (sub)
      tokens.push(current);
    else
    {
      // Check for extra characters after parsing ...
      if (current.type != 2 && current.type != 28)
        match(2);      
    }

    // The tokenizer is released, but query stays set from this parse.
    tokens = null;
    if (query != null)
      return query;
    else
      throw new IllegalStateException("No command parsed.");

  }
  
  /**
   * Parse macro of select columns.
   */
  private ExpressionQuery.ExprSet parseExpressionSet()
  { 
    Array exprCols = new Array(BProjectionColumn.class);
    ExprParser ep = new ExprParser();
    
    // Track if we need to match a comma.
    boolean first = true; 
    
    // Gather up a list of expressions and names if supplied.
    while (current.type != 10)
    {
      // Entries after the first must begin with a type 11 separator. It is already taken from the
      // tokenizer, so the expression parser starts at the token after it.
      if (!first && current.type != 11)
      { 
        throw new UnexpectedTokenTypeException(current.index, 11, current.type);
      }

      BProjectionColumn col = Columns.make(ep.parse(tokens));
      // ExprParser pushes back its lookahead, so this reads the token that ended the expression.
      next();
      if (current.type == 14)
      {
        match(14);          
        // Optional alias: a type 14 token followed by a type 5 token whose text names the column.
        col.as(match(5).lex);
      }
      
      exprCols.add(col);
      first = false;
    }
    match(10);
    
    return new ExpressionQuery.ExprSet((BProjectionColumn[])exprCols.trim());
  }    
  
  /**
   * Handle a collection function
   */
  private FunctionSpec function()
  {
    // Returns null when this is not a call: no word after the type 12 token, any exception while
    // parsing arguments, or an empty argument list.
    ArrayList params = new ArrayList(2);
    String typeSpec = match(23).lex;
    match(12);

    // Lookahead to verify that a function is specified.
    {
      if (!current.isWord) return null;
    }
    
    String method = ""; 
    try
    {
      method = current.lex;
      next();
      match(7);
      if (current.type != 8)
      {
        boolean done = false;
        while (!done)
        {
          tokens.push(current);
          // Each argument is a whole query parsed by a fresh parser in sub mode, so the token
          // after it comes back here.
          BqlQuery param = new BqlParser().parse(tokens, true);
          params.add(param);
          next();
          if (current.type == 11)
            match(11);
          else
            done = true;
        }
      }
      match(8);
    }
    catch(Exception e)
    {
      return null;
    }
    if (params.size() == 0) 
      return null;
    else
      return new FunctionSpec(
        typeSpec, 
        method, 
        (BqlQuery[])params.toArray(new BqlQuery[params.size()]));
  }
  
////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////

  /**
   * Get next token.
   */
  private void next()
  {
    current = tokens.next();
  }

  /**
   * Match's the current token with the requested token type,
   * and if matched, calls next().
   */
  private Token match(int matchType)
  {
    Token result = current;
    if (current.type != matchType)
      throw new UnexpectedTokenTypeException(current.index, matchType, current.type);
    next();
    return result;
  }

  private BqlTokenizer tokens;  
  private Token current;
  private BqlQuery query;
  
}
