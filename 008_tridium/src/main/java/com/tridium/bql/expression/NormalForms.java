/*
 * Rewrites a BQL predicate tree into conjunctive or disjunctive normal form by running three
 * tree-rebuilding passes in a fixed order. NotEqual replaces the operator with id 6 by a negated
 * equality. NegativeNormal pushes negations down to the leaves. JunctiveNormal distributes one of
 * and/or over the other. Each pass is a Transformer whose shared transformBinary and
 * transformUnary helpers call back into the subclass's own transform, so each pass recurses over
 * the whole tree and returns a freshly built result. The helpers not, eq, or and and build new
 * nodes from fixed operator ids.
 */
package com.tridium.bql.expression;

import com.tridium.bql.compiler.BqlTokenizer;
import com.tridium.bql.compiler.Constants;
import com.tridium.bql.compiler.ExprParser;
import com.tridium.bql.compiler.ExprUtil;
import com.tridium.bql.query.BqlVisitor;

import javax.baja.nre.util.Array;
import javax.baja.query.BExpression;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BUnaryExpression;
import javax.baja.query.util.Exprs;

/**
 * NormalForms defines classes used to transform a predicate into
 * Conjunctive or Disjunctive Normal Form.
 */
public abstract class NormalForms
{  
  /**
   * Transform the specified expression tree into Conjunctive Normal Form 
   * (A chain of logical AND's containing zero or more logical OR's in each term).
   */
  public static BExpression cnf( BExpression expr )
  {
    // The order matters: NE runs first so no != node reaches NNF, and NNF runs before CNF so that
    // JunctiveNormal only sees and/or above leaves or negated leaves. For example, not(a or b) !=
    // c is expected to end as an and-chain of or-terms.
    return CNF.transform( NNF.transform( NE.transform( expr ) ) );
  }
  
  /**
   * Transform the specified expression tree into Disjunctive Normal Form 
   * (A chain of logical OR's containing zero or more logical AND's in each term).
   */
  public static BExpression dnf( BExpression expr )
  {
    return DNF.transform( NNF.transform( NE.transform( expr ) ) );
  }
  
  /**
   * Each pass keeps no per-call state, and JunctiveNormal has only final fields, so one instance
   * of each is shared by every cnf and dnf call.
   */
  private static final Transformer NE  = new NotEqual();
  private static final Transformer NNF = new NegativeNormal();
  /**
   * true selects conjunctive form (distribute or, join with and), false selects disjunctive form.
   */
  private static final Transformer CNF = new JunctiveNormal( true );
  private static final Transformer DNF = new JunctiveNormal( false );
 
  
////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  public static abstract class Transformer implements Constants
  {
    /**
     * Transform the expression, returning a new expression tree.
     */
    public abstract BExpression transform( BExpression expr );
    
    /**
     * Renders an expression back to query text through a BqlVisitor; main uses it for printing.
     */
    public static String toString( BExpression expr )
    {
      BqlVisitor v = new BqlVisitor();
      v.visit( expr );
      return v.getQueryString();
    }
    
    /**
     * Calls this transformer's transform on both operands, which is what makes the passes
     * recursive, then rebuilds the node with the original operator.
     */
    protected BExpression transformBinary( BBinaryExpression binary )
    {
      BExpression lhs = transform( binary.lhs() );
      BExpression rhs = transform( binary.rhs() );
      return ExprUtil.tag( Exprs.binary(lhs, binary.op(), rhs ) );
    }    

    protected BExpression transformUnary( BUnaryExpression unary )
    {
      BExpression e = transform( unary.operand() );
      return ExprUtil.tag( Exprs.unary( unary.op(), e ) );
    }
        
    /**
     * Uses operator string 12, the id NegativeNormal handles as not.
     */
    protected BExpression not( BExpression expr )
    {
      return ExprUtil.tag( Exprs.unary( OPTYPE_STRINGS[12], expr ) );
    }
       
    /**
     * Uses operator string 5, used by NotEqual to rebuild != as not of this node.
     */
    protected BExpression eq( BExpression lhs, BExpression rhs )
    {
      return ExprUtil.tag( Exprs.binary( lhs, OPTYPE_STRINGS[5], rhs ) );
    }
     
    /**
     * Uses operator string 14, which the passes treat as or.
     */
    protected BExpression or( BExpression lhs, BExpression rhs )
    {
      return ExprUtil.tag( Exprs.binary( lhs, OPTYPE_STRINGS[14], rhs ) );
    }

    /**
     * Uses operator string 13, which the passes treat as and.
     */
    protected BExpression and( BExpression lhs, BExpression rhs )
    {
      return ExprUtil.tag( Exprs.binary( lhs, OPTYPE_STRINGS[13], rhs ) );
    }
  }

////////////////////////////////////////////////////////////////
// NotEqual
////////////////////////////////////////////////////////////////
  
  /**
   * Replace != operator with 'not ='.
   */
  protected static class NotEqual extends Transformer
  {
    public NotEqual() {}
  
    public BExpression transform( BExpression expr )
    {
      if( ExprUtil.isBinary( expr ) )
      {
        BBinaryExpression binary = (BBinaryExpression)expr;
        switch( ExprUtil.getOpId( binary ) )
        {
          // a != b becomes not(a = b), with both operands rewritten first so nested != nodes are
          // replaced too.
          case 6 : // !=
            BExpression lhs = transform( binary.lhs() );
            BExpression rhs = transform( binary.rhs() );
            return not( eq( lhs, rhs ) );
          default:
            return transformBinary( binary );
        }
      }
      if( ExprUtil.isUnary( expr ) )
      {
        return transformUnary( ( BUnaryExpression )expr );
      }
      // Leaves are returned through newExprCopy rather than as the input node itself.
      return expr.newExprCopy();
    }
  }


////////////////////////////////////////////////////////////////
// Negative Normal Form
////////////////////////////////////////////////////////////////
  
  /**
   * Push all not operator's inside recusively to leaf expressions and 
   * convert inner not's into equivalent subexpression.
   */
  protected static class NegativeNormal extends Transformer
  {
    public NegativeNormal() {}
  
    public BExpression transform( BExpression expr )
    {
      // if unary operator
      if( ExprUtil.isUnary( expr) )
      {
        BUnaryExpression unary = (BUnaryExpression)expr;
        
        switch( ExprUtil.getOpId( unary ) )
        {
          case 12: // not
                          
            // The operand's id selects the rule. Any other id, such as a comparison, leaves not in
            // place around it.
            int operandId = ExprUtil.getOpId( unary.operand() );
            
            // remove double negation "not not a" becomes "a"
            if( operandId == 12 ) 
            {
              // Recurses on the inner operand because it may itself be a not, and, or or that
              // still needs rewriting.
              return transform( ( (BUnaryExpression)unary.operand() ).operand() );
            }
                          
            // apply rule: not (a and b) becomes (not a) or (not b)
            if( operandId == 13 )
            {
              BBinaryExpression and = (BBinaryExpression)unary.operand();
                            
              BExpression a = transform( and.lhs() );
              BExpression b = transform( and.rhs() );
                      
              // not(a) is transformed again so that, if a is itself an and or or, De Morgan is
              // applied again further down. For example, not((x and y) and z) becomes (not x or
              // not y) or not z.
              return or( transform( not(a) ), transform( not(b) ) );
            }
                          
            // apply rule: not (a or b) becomes (not a) and (not b) 
            if( operandId == 14 )
            {
              BBinaryExpression or = (BBinaryExpression)unary.operand();
                            
              BExpression a = transform( or.lhs() );
              BExpression b = transform( or.rhs() );
                      
              return and( transform( not(a) ), transform( not(b) ) );
            }
            break;
            
          // An operator id of -1 on a unary node is rejected here, not passed through.
          case -1: // unknown operator
            throw new IllegalStateException();
          default: // fall to below
        }
            
        return transformUnary( unary );
      }
      
      // if binary operator
      if( ExprUtil.isBinary( expr ) )
      {
        return transformBinary( (BBinaryExpression)expr );
      }
      return expr.newExprCopy();
    }
  }


////////////////////////////////////////////////////////////////
// Junctive Normal
////////////////////////////////////////////////////////////////

  /**  
   * Checks for sub expressions containing and/or operator 
   * combinations. Applies rule: a and (b or c) ==> (a and b) or (a and c)
   * for example.  
   * 
   * Intended to be used after NotEqual and NegativeNormal.
   */
  protected static final class JunctiveNormal extends Transformer
  {
    public JunctiveNormal( boolean conjunctive )
    {
      this.isConjunctive = conjunctive;
      // For CNF, or nodes are distributed and and-chains are split into parts. DNF swaps the two
      // roles.
      if( conjunctive ) { distribute = 14; junctive = 13; }
      else              { distribute = 13; junctive = 14; }
    }
    
    /**
     * Set here but not read by any code in this class; distribute and junctive carry the behavior.
     */
    protected final boolean isConjunctive; // Is conjunctive normal form
    protected final int distribute;
    protected final int junctive;
  
    public BExpression transform( BExpression expr )
    {
      if( ExprUtil.isBinary( expr ) )
      {
        BBinaryExpression binary = (BBinaryExpression)expr;
        
        // Only a node with the distributed operator is rewritten. Other binary nodes just have
        // their children transformed.
        if( ExprUtil.getOpId( binary ) == distribute)
        {
          return doTransformation( binary );
        }
        
        return transformBinary( binary );
      }
      if( ExprUtil.isUnary( expr ) )
      {
        return transformUnary( ( BUnaryExpression )expr );
      }
      return expr.newExprCopy();
    }
    
    private BExpression doTransformation( BBinaryExpression binary )
    {
      // Both sides are normalized first, so each side is already a chain of junctive terms that
      // getParts can flatten.
      BExpression left  = transform( binary.lhs() );
      BExpression right = transform( binary.rhs() );
      
      Array leftParts = new Array( BExpression.class );
      Array rightParts = new Array( BExpression.class );
      
      getParts( left, leftParts );
      getParts( right, rightParts );
        
      return distribute( leftParts, rightParts );
    }
    
    /**
     * Flattens a chain of the junctive operator into its terms, left to right. Any other node
     * becomes one part, so every call adds at least one element.
     */
    private void getParts( BExpression expr, Array parts )
    {
      if( ExprUtil.isBinary( expr ) )
      {
        BBinaryExpression binary = (BBinaryExpression)expr;
        if( junctive == ExprUtil.getOpId( binary ) )
        {
          getParts( binary.lhs(), parts );
          getParts( binary.rhs(), parts );
        }
        else
        {
          parts.add( expr.newExprCopy() );
        }
      }
      else 
      {
        parts.add( expr.newExprCopy() );
      }
    }
    
    /**
     * Builds the cross product of the parts. For CNF, with left parts [a, b] and right parts [c],
     * the result is (a or c) and (b or c). Because getParts never yields an empty array, the loops
     * run at least once and result is never null. Terms are combined left-associatively in
     * i-then-j order.
     */
    private BExpression distribute( Array leftParts, Array rightParts )
    {
      BExpression result = null;
      int lSize = leftParts.size();
      int rSize = rightParts.size();
           
      for( int i = 0; i < lSize; i++ )
      {
        BExpression lCurrent = (BExpression)leftParts.get(i);
        
        for( int j = 0; j < rSize; j++ )
        {
          BExpression rCurrent = (BExpression)rightParts.get(j);
          BExpression junc = null;
          
          if( junctive == 13 )
          {
            junc = or( 
              lCurrent.newExprCopy(), 
              rCurrent.newExprCopy() );
          
            // The first pair starts the chain; every later pair is joined onto the accumulated
            // result.
            if( (i == 0) && (j == 0) )
            {
              result = junc;
            }
            else 
            {
              result = and( result, junc );
            }
          }
          else
          {
            junc = and( 
              lCurrent.newExprCopy(), 
              rCurrent.newExprCopy() );
          
            if( (i == 0) && (j == 0) )
            {
              result = junc;
            }
            else 
            {
              result = or( result, junc );
            }
          }
        }
      }
      
      return result;
    }
  }
 
  
////////////////////////////////////////////////////////////////
// For Testing
////////////////////////////////////////////////////////////////

  public static void main( String[] args )
  {
    // Takes one query predicate as its only argument; any other argument count exits silently.
    if( args.length != 1 )
    {
      return;
    }
    
    ExprParser parser = new ExprParser();
    BqlTokenizer tokens = new BqlTokenizer(args[0]);
    // Parses the argument into an expression tree, then prints it and its CNF rendering.
    BExpression result = parser.parse(tokens);
    
    System.out.println( "Transforming: " + Transformer.toString( result ) + "\n");
    System.out.println( "CNF: " + Transformer.toString( NormalForms.cnf( result ) ) );
  }
  
}
