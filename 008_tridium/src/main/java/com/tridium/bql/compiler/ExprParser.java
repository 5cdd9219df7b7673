package com.tridium.bql.compiler;

import com.tridium.bql.BBqlLibrary;
import com.tridium.bql.BBqlTime;
import com.tridium.bql.expression.BBqlFunction;
import com.tridium.bql.expression.BPath;
import com.tridium.bql.expression.BScalarFunction;

import java.io.IOException;

import javax.baja.nre.util.Array;
import javax.baja.query.BExpression;
import javax.baja.query.BNull;
import javax.baja.query.expression.BListExpression;
import javax.baja.query.expression.BSimpleExpression;
import javax.baja.query.util.Exprs;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.ModuleException;
import javax.baja.sys.Type;
import javax.baja.sys.TypeException;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * ExprParser is used to parse expression macros.
 */
public class ExprParser
  implements Constants
{
  
  /**
   * Entry point. The final lookahead is pushed back, so the caller's next() sees the token that
   * ended the expression. Sequential reuse of one instance is fine.
   */
  public BExpression parse(BqlTokenizer tokens)
  {
    this.tokens = tokens;
    next();
    BExpression result = or();
    
    //Pushback the currently matched token when returning to stay in sync with the top-level parser.
    tokens.push(current);
    return result;
  }
  
  protected BExpression or()
  {
    // Check for a boolean expression component (boolExp{1..*})
    BExpression result = or(null);
    while(current.type == 6)
    {
      // After or(null), a leftover operator was not consumed by any level. or(result) then returns
      // result unchanged, and that is reported as unexpected.operator.
      BExpression new_result = or(result);
      
      // If no tokens consumed within a loop iteration, throw exception
      if(result.equals(new_result))
        throw new RuntimeCompilerException(current.index, "unexpected.operator", current.lex);
      
      // Update result, add additional bool expressions
      result = new_result;
    }
    return result;
  }
  
  //Parses a boolExp. Either returns a conditionalAnd* expression, or the expression passed in by left
  protected BExpression or(BExpression left)
  {
    // The start indexes are only for error positions. For "a or b or c", round one uses a and b,
    // and round two uses b and c.
    int leftStart = current.index;
    int rightStart = current.index;
    Token opToken = null;
    BExpression right = null;
    
    // If no left-side passed in, parse expression for left-side
    if(left == null)
      left = and();
    
    // Parse, and consume any conditionalAnd* expressions joined by the or operator
    while (current.type == 6 && current.opType == 14) 
    {
      leftStart = rightStart;
      opToken = current;
      next();
      rightStart = current.index;
      right = and();
      
      //Check for boolean expression
      verifyBoolean(left, leftStart);
      verifyBoolean(right, rightStart);
      
      // Builds left-associative trees, so "a or b or c" becomes ((a or b) or c). Operands are
      // checked only when an operator joins them.
      left = ExprUtil.tag(Exprs.binary(left, opToken.lex, right));
    }
    return left;
  }
  
  protected BExpression and()
  {
    // Check for a boolean expression component (conditionalAnd{1..*})
    int leftStart = current.index;
    int rightStart = current.index;
    BExpression left = comparison();
    // and is parsed below or, so "a or b and c" groups as (a or (b and c)).
    while (current.type == 6 && current.opType == 13) 
    {
      leftStart = rightStart;
      Token opToken = current;
      next();
      rightStart = current.index;
      BExpression right = comparison();
      
      //Check for boolean expression
      verifyBoolean(left, leftStart);
      verifyBoolean(right, rightStart);
      
      left = ExprUtil.tag(Exprs.binary(left, opToken.lex, right));
    }
    return left;
  }
  
  //Check for boolean expression
  private void verifyBoolean(BExpression expr, int index) 
  {
    if (!ExprUtil.isBoolean(expr)) throw new BooleanRequiredException(index);
  }

  protected BExpression comparison()
  {
    int leftStart = current.index;
    int rightStart = current.index;
    BExpression left = addition();
    
    // Comparisons chain left-associatively, so "a = b = c" becomes ((a = b) = c).
    while (isComparisonOperator()) 
    {
      leftStart = rightStart;
      Token opToken = current; 
      next();
      rightStart = current.index;
      BExpression right = addition();
      
      //Check for valid comparison
      switch(opToken.opType)
      {
        case 5:
        case 6:
          break; //No prerequisite checks here
        case 7:
        case 8:
        case 9:
        case 10:
          // Ordering comparisons need comparable operands
          if(!ExprUtil.isComparable(left))
            throw new ComparableRequiredException(leftStart);
          if(!ExprUtil.isComparable(right))
            throw new ComparableRequiredException(rightStart);
          break;

        case 11:
          // Right side must be a constant string
          if (!ExprUtil.isConstant(right)
              || !(right instanceof BSimpleExpression)
              ||!((BSimpleExpression)right).getSimpleValue().getType().is(BString.TYPE))
            throw new SimpleTypeRequiredException(rightStart, BString.TYPE);
          break;
        case 15: //IN
          validateIN_Right(right, rightStart);
          break;
        
        // Reached only if isComparisonOperator accepts an opType that this switch lacks. Keep the
        // two lists in step.
        default: //Check to see if this is an operation we are missing
          throw new RuntimeCompilerException(opToken.index, "invalid.opType.comparison", opToken.lex);
      }
      
      left = ExprUtil.tag(Exprs.binary(left, opToken.lex, right));
    }
    return left;
  }

  private boolean isComparisonOperator()
  {
    return current.type == 6 
        && (current.opType == 5
        || current.opType == 6
        || current.opType == 7
        || current.opType == 8
        || current.opType == 9
        || current.opType == 10
        || current.opType == 11
        || current.opType == 15);
  }
  
  /**
   * IN needs a list on the right, as built for a parameter group, or a scalar function.
   */
  private void validateIN_Right(BExpression right, int rightStart) throws RuntimeCompilerException
  {
    // Right looks good if we have a list of possible matches...
    if (right instanceof BListExpression) 
      return;
    // or, if we instead have some scalar expression
    if (right instanceof BScalarFunction) 
      return;

    // otherwise, lack of a list expression on the right is a compile time error
    throw new RuntimeCompilerException(rightStart,
        lexText("in.invalidRHS")); 
  }
  
  /**
   * Both operands must pass isComparable. A failure is reported as NumericRequiredException at
   * that operand's start.
   */
  protected BExpression addition()
  {
    int leftStart = current.index;
    int rightStart = current.index;
    BExpression left = multiplication(); 

    while (current.type == 6 
        && (current.opType == 0 || current.opType == 1))
    { 
      leftStart = rightStart;
      Token opToken = current;
      next();
      rightStart = current.index;
      BExpression right = multiplication();
      
      //Check that left and right side are numeric
      if(!ExprUtil.isComparable(left))
        throw new NumericRequiredException(leftStart);
      if(!ExprUtil.isComparable(right))
        throw new NumericRequiredException(rightStart);
      
      left = ExprUtil.tag(Exprs.binary(left, opToken.lex, right)); 
    } 
    return left; 
  }
  
  protected BExpression multiplication() 
  { 
    int leftStart = current.index;
    int rightStart = current.index;
    BExpression left = unary(); 
  
    while (current.type == 6 
        && (current.opType == 2 
            || current.opType == 3
            || current.opType == 4 ))
    { 
      leftStart = rightStart;
      Token opToken = current;
      next();
      rightStart = current.index;
      BExpression right = unary();

      //Check that left and right side are numeric
      if(!ExprUtil.isComparable(left))
        throw new NumericRequiredException(leftStart);
      if(!ExprUtil.isComparable(right))
        throw new NumericRequiredException(rightStart);

      left = ExprUtil.tag(Exprs.binary(left, opToken.lex, right));
    } 
    return left; 
  } 

  protected BExpression unary()
  { 
    Token opToken = null;
    // Only one sign is allowed. In "--x" the second operator reaches term(), which throws
    // UnexpectedSymbolException.
    if (current.type == 6) // Just got an operator
    { 
      opToken = current;
      switch(opToken.opType)
      {
        //Check for sign operators
        case 0:
        case 1:
          next();
          break; //just continue parsing to get expression to apply the sign to
        
        //Check for NOT 
        case 12:
          return not();
        default:
          throw new RuntimeCompilerException(current.index, "unexpected.operator", opToken.lex);
      }
    }
    
    int exprStart = current.index;
    BExpression expr = term(); 
    if(opToken != null)
    {
      switch(opToken.opType)
      {
        case 0:
          // It must be numeric!
          if(!ExprUtil.isComparable(expr))
            throw new NumericRequiredException(exprStart);
          return ExprUtil.tag(Exprs.unary(opToken.lex, expr));
          
        case 1:
          // verify that this is a numeric as well...
          if(!ExprUtil.isComparable(expr))
            throw new NumericRequiredException(exprStart);
          return ExprUtil.tag(Exprs.unary(opToken.lex, expr));
          
        // Reachable only if this switch and the one above stop matching.
        default:
          // This should never occur! Both cases listed.
          throw new IllegalStateException();
      }
    }
    return expr;
  } 
  
  /*
   * Parse NOT expressions
   */
  protected BExpression not() 
  { 
    //Save the index of where we start this.
    int startIndex = current.index;
    Token opToken = null;
    
    //Save number of NOT's
    int numNot = 0;
    // Consecutive NOTs are counted. "not not x" wraps x twice, using the last NOT token's text.
    while(current.type == 6  && current.opType == 12) 
    { 
      opToken = current;
      next();
      numNot++;
    }
    
    if (opToken == null)
    { 
      //Sanity check, should never occur.
      throw new IllegalStateException("Should have NOT");
    }
    
    // NOT applies to a single term, so "not a = b" negates a, which must be boolean, and then
    // compares the result with b.
    int exprStart = current.index;
    BExpression expr = term();
    
    // At this point must have boolean, so order of operations doesn't matter
    // (i.e. evaluate NOT's then check boolean, or check boolean then evaluate NOT's)
    verifyBoolean(expr, exprStart);
    
    //Apply one NOT per operator found
    for(int i = 0; i < numNot; i++) 
    {
      expr = ExprUtil.tag(Exprs.unary(opToken.lex, expr));
    }
    
    return expr;
  } 

  protected BExpression term() 
  { 
    Token termToken = current;
    int opId = termToken.type;

    switch(opId)
    { 
    
      case 1:  
        return ExprUtil.tag(id());
        
      // string literal
      case 5: 
        next(); 
        return ExprUtil.tag(Exprs.simple(BString.make(termToken.lex))); 

      // boolean literal
      case 4: 
        next();
        return ExprUtil.tag(Exprs.simple(BBoolean.make(termToken.booleanValue)));

      // time library call
      case 33:
        return ExprUtil.tag(bqltime()); 
      
      // handle type spec literals, enum tags and type functions
      case 23: 
        return ExprUtil.tag(typeSpec());
      
      case 25:
        throw new IllegalStateException();
        
      // Handle Param Expressions
      case 35:
        // parameters() starts by peeking for its left bound, so this token must be put back first.
        tokens.push(current);
        return makeList(parameters(35, 36));
          
      // handle library functions      
      case 29:
        // These library names take no arguments; the token text is the function name.
        return ExprUtil.tag(BBqlFunction.make(TIME_LIB, match(29).lex, makeList(NO_PARAMS)));
      case 30:
        return ExprUtil.tag(BBqlFunction.make(TIME_LIB, match(30).lex, makeList(NO_PARAMS)));
      case 31:
        return ExprUtil.tag(BBqlFunction.make(TIME_LIB, match(31).lex, makeList(NO_PARAMS)));

      // Handle number literals, including ones starting with a period
      case 3:
      case 12:
        return ExprUtil.tag(number()); 
        
      case 26:
        next(); 
        return ExprUtil.tag(Exprs.simple(BNull.NULL)); 

      // parenthesized expression
      case 7: 
        match(7); 
        BExpression expr = or(); 
        match(8);
        return expr; 

      default:
        throw new UnexpectedSymbolException(termToken.index,
          "identifier or literal", termToken.toDisplay());
    }
  }
  
  /**
   * Handle id() grammar.
   */
  protected BExpression id()
  {
    // A name followed by '(' is a standard library call. Otherwise "a.b.c" becomes a BPath with
    // parts [a, b, c]. Later parts may be any word token.
    Token pathStart = match(1);
    
    // check for simple.name(params)
    if (current.type == 7)
    {
      tokens.push(current);
      return function(STD_LIB, pathStart.lex);
    }

    // else, form a BPath
    Array parts = new Array(String.class);
    parts.add(pathStart.lex);
    while (current.type == 12)
    {
      match(12);
      parts.add(matchWord().lex);
    }
    return new BPath((String[])parts.trim());
  }
  
  /**
   * Handle type spec expressions.
   */
  protected BExpression typeSpec()
  { 
    int start = current.index;
    Token typeToken = match(23);
    
    // A type followed by a string parses that string as a value of the type. Parse failures are
    // reported at the type token's start.
    if (current.type == 5) 
    {
      Token string = match(5);
      BqlTypeSpec typeSpec = new BqlTypeSpec(typeToken.lex);
      try
      {
        return Exprs.simple((BSimple)typeSpec.parse(string.lex));
      }
      catch(ModuleException e)
      {
        throw new UnrecognizedModuleException(start, typeToken.lex);
      }
      catch(TypeException e)
      {
        throw new UnrecognizedTypeException(start, typeToken.lex);
      }
      catch(LiteralParseException e)
      {
        throw new LiteralParseException(start, typeToken.lex, string.lex);
      }
      catch(IOException e)
      {
        throw new LiteralParseException(start, typeToken.lex, string.lex);
      }
    }
    
    else if (current.type == 12)
    {
      match(12);
      return enumOrFunctionExpr(typeToken); 
    }
    else 
    {
      // Otherwise the type spec itself is the value
      return Exprs.simple(BTypeSpec.make(typeToken.lex));
    }
  }
  
  /**
   * Helper method to handle either an enum tag or a function call
   * on a type spec.
   */  
  protected BExpression enumOrFunctionExpr(Token typeToken)
  {
    if (current.type != 1)
    { 
      throw new UnexpectedTokenTypeException(current.index, 1, current.type);
    }
    
    Token methodOrEnum = match(1);
    
    // Handle function call
    if (current.type == 7)
    {
      tokens.push(current);
      return function(BTypeSpec.make(typeToken.lex), methodOrEnum.lex);
    }
    else // Handle returning an enum value
    { 
      Token enumTag = methodOrEnum;
      // It is assumed that if we are here, we are dealing with a type
      // spec. Resolve that type.
      Type enumType = BTypeSpec.make(typeToken.lex).getResolvedType();
      
      // Check to make sure that we're dealing with a Frozen Enum type
      BObject instance = enumType.getInstance();
      // The type's default instance must be a BFrozenEnum. A null tag lookup in its range is
      // reported at the tag's index.
      if (!(instance instanceof BFrozenEnum)) //Error
        throw new RuntimeCompilerException(typeToken.index, "invalid.enum.tag", typeToken.lex);
      
      // Since that went through, we know that its an enum. 
      // Get the range of the enum and scan by the tag name
      BFrozenEnum frozen = (BFrozenEnum)instance;
      BFrozenEnum value = (BFrozenEnum)frozen.getRange().get(enumTag.lex);

      // The tag is not defined in the frozen enum range.
      if(value == null)      
        throw new RuntimeCompilerException(enumTag.index, "invalid.enum.tag", enumTag.lex);
      
      return Exprs.simple(value);
    }
  }
  
  /**
   * Handle number grammar.
   */
  protected BExpression number()
  {
    // Signal the tokenizer to send whitespace tokens
    // for this method.
    tokens.setShowWhite(true);
    
    // Whitespace tokens are on, so "1 .5" ends the number at the space and is not read as 1.5.
    // ".95" takes "0" as its integer part and yields 0.95.
    Token numberToken = null;
    
    if(current.type != 12)
    { 
      numberToken = current;
      next();
    }
    else // Handle numbers like .95463
      numberToken = Token.number(current.index, "0");

    // "3.25" arrives as 3, '.', 25 and is joined for Double.parseDouble. "1.x" throws
    // InvalidNumberException with "1.x".
    if (current.type == 12) // must be double
    {
      match(12); 
      Token fracToken = current;
      if (fracToken.type != 3)
        throw new InvalidNumberException(numberToken.index, numberToken.lex + "." +  fracToken.lex);

      match(3);
      
      // Switch off the whitespace token mode.
      tokens.setShowWhite(false);
      
      if(current.type == 0) 
        // Skip a trailing whitespace token
        next(); 
      return Exprs.simple(BDouble.make(Double.parseDouble(numberToken.lex + "." + fracToken.lex)));
    }
    else // must be long
    {
      // Switch off the whitespace token mode.
      tokens.setShowWhite(false);
      
      if(current.type == 0) // Skip a trailing whitespace token
        next(); 
      // Digits beyond long range make Long.parseLong throw NumberFormatException.
      return Exprs.simple(BLong.make(Long.parseLong(numberToken.lex)));
    }
  }

  /**
   * Handle functional parameters.
   */
  protected BExpression[] parameters(int leftBound, int rightBound)
  {
    // Without the left bound, one token is consumed and no parameters are returned. "time.now"
    // steps off the name this way.
    if (tokens.peek().type != leftBound)
    {
      next();
      return NO_PARAMS;
    }
    
    next();
    if (tokens.peek().type == rightBound)
    {
      // no parameters
      next();
      next(); // skip right bound
      return NO_PARAMS;
    }
    
    Array temp = new Array(BExpression.class);
    // The token after each parsed parameter is taken as its separator. The loop ends when that
    // token is the right bound.
    while (current.type != rightBound)
    {
      ExprParser subParser = new ExprParser();
      BExpression sub = subParser.parse(tokens);
      temp.add(sub);
      next();
    }
    next();
    return (BExpression[])temp.trim();    
  }
  
  /**
   * Handle function call.
   */
  protected BExpression function(BTypeSpec typeSpec, String name) 
  { 
    // Flag for distinct 
    boolean isDistinct = false;

    // Save some lookahead calls.
    if (tokens.peek().type != 7) 
    { 
      // Without a following '(', one token is consumed and the call gets no arguments.
      next();
      return BBqlFunction.make(typeSpec, name, makeList(NO_PARAMS));
    }
    
    next(); // skip paren
    
    if (tokens.peek().type == 8) 
    { 
      // empty param list
      next();
      next(); 
      return BBqlFunction.make(typeSpec, name, makeList(NO_PARAMS));
    }
    
    // Track distinct.
    // For instance, hs.count(distinct ord)
    if (tokens.peek().type == 19) // consume distinct
    {
      next();
      isDistinct = true;
    }
    
    BBqlFunction function = null;
    // "count(*)" becomes a call with the single path toString. The star cannot be combined with
    // distinct and must be followed directly by ')'.
    if (tokens.peek().type == 6 && tokens.peek().opType == 2) 
    {
      if (isDistinct)
      {
        throw new RuntimeCompilerException(current.index, lexText("function.distinctStar"));
      }
      next();                           
      if (tokens.peek().type != 8)
      {
        throw new RuntimeCompilerException(current.index, lexText("function.starAndArgs"));
      }
      next();
      next();
      function = BBqlFunction.make(typeSpec, name, makeList(new BExpression[] { new BPath("toString") }));
    }
    else
    {
      // parse list
      int lbound = current.type;
      // The left bound is whichever token precedes the first argument: the '(' or the distinct
      // keyword.
      tokens.push(current);
      function = BBqlFunction.make(typeSpec, name, makeList(parameters(lbound, 8)));      
    }
    function.setDistinct(isDistinct);
    return function;
  }
  
  private BListExpression makeList(BExpression[] elems) 
  {
      BListExpression list = new BListExpression();
      for(int i = 0; i < elems.length; i++) 
      {
        list.add(elems[i]);
      }
      return list;
  }
  
  /**
   * Handle time library calls of the form time.name(params).
   */
  protected BExpression bqltime()
  {
    // Steps from the time token to the '.', then expects a type 1 name.
    next();
    match(12); // Match the period
    Token timeToken = current;
    if (!(current.type == 1))
    { 
      throw new UnexpectedTokenTypeException(timeToken.index, 1, timeToken.type);
    }
    String name = current.lex;
    return BBqlFunction.make(TIME_LIB, name, makeList(parameters(7, 8)));
  }
  
////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////

  private Token next() 
  {
    Token result = current; 
    current = tokens.next(); 
    return result; 
  }       

  /**
   * Match's the current token with the requested token type,
   * and if matched, then calls next() to advance to next token.
   */
  private Token match(int matchType) 
  {
    Token result = current; 
    if(current.type != matchType)
      throw new UnexpectedTokenTypeException(current.index, matchType, current.type); 
    next();
    return result; 
  } 

  /**
   * Match's the current token as any check of isWord.
   */
  private Token matchWord() 
  {
    Token result = current; 
    if(!current.isWord)
      throw new UnexpectedTokenTypeException(current.index, 1, current.type); 
    next(); 
    return result; 
  } 

  /**
   * Match the current token as an operator with the specifed type.
   */
  private Token matchOperator(int matchOpType) 
  {
    Token op = match(6);
    if (op.opType != matchOpType)
      throw new UnexpectedOperatorTypeException(op.index, matchOpType, op.opType);
    return op;
  }

  /**
   * Helper method to get the lexicon-resolved text.
   */  
  private String lexText(String key)
  {
    // Falls back to the key itself when the lexicon has no entry.
    return lex.get(key, key);
  }

  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////  

  public static final BTypeSpec TIME_LIB = BBqlTime.TYPE.getTypeSpec();
  private static final BTypeSpec STD_LIB = BBqlLibrary.TYPE.getTypeSpec();
  private static final Lexicon lex = Lexicon.make("bql");
  private static final BExpression[] NO_PARAMS = new BExpression[0];

  private BqlTokenizer tokens;  
  private Token current;
  
}
