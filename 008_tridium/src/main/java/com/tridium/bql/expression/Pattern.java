package com.tridium.bql.expression;

import java.util.Vector;

/**
 *  Pattern compiles a string containing text with optional wildcard
 *  characters and provides a pattern matcher that returns true or
 *  false against other strings.
 *
 *  Wildcards and escapes:
 *
 *    '*' or '%' - matches any sequence of characters
 *    '_'        - matches any single character
 *    '\*', '\%', '\_', '\\' - match the escaped character literally
 *    '\n', '\r', '\t'       - match newline, carriage return and tab
 */
public class Pattern
{
////////////////////////////////////////////////////////////////
//  Constructor
////////////////////////////////////////////////////////////////
  
  /**
   *  Creates a Pattern matcher using the specified pattern to define matching
   *  rules for the wildcard characters. 
   * 
   *  @throws java.lang.IllegalArgumentException if the pattern has an invalid 
   *          escape sequence (only sequences discussed above are valid)
   */
  public Pattern( String pattern )
  {
    init( pattern.toCharArray() );
  }


////////////////////////////////////////////////////////////////
//  Helper Methods
////////////////////////////////////////////////////////////////
  
  /*
   * Walk through the input pattern string and build the internal data 
   * structure.  Each element of the array is either a text fragment to
   * match (prefixed with a placeholder character, so matching starts at
   * index 1) or "*" for a wildcard sequence.
   */
  private void init( char[] pattern )
  {
    // check for empty pattern
    if( pattern.length == 0 )
    {
      // With zero elements, isMatch accepts only the empty string.
      this.pattern = new char[0][];
      return;
    }
    
    // check for all * pattern
    matchAll = true;
    // A pattern made only of '*' and '%' matches everything, including the empty string. The
    // pattern array then stays null, and isMatch returns before it reads it.
    for( int i=0; i<pattern.length; ++i )
    {
      if( (pattern[i] != '*') && (pattern[i] != '%') )
      {
        matchAll = false;
        break;
      }
    }
    
    if( matchAll )
    {
      return; 
    }
  
    Vector v = new Vector();
    StringBuffer buf = new StringBuffer( 16 );
    int i = 0;
    while( i < pattern.length )
    {
      if( pattern[i] == '\\' )
      {
        if( buf.length() == 0 )
        {
          // The leading placeholder keeps index 0 of a text fragment from being '*'. A fragment
          // that starts with an escaped '*' is therefore not mistaken for a wildcard element by
          // isMatch.
          buf.append( ' ' );
        }
        if( i < pattern.length-1 )
        {
          char next = pattern[i+1];
          if( (next == '%') || (next == '*') || (next == '_') || (next == '\\'))
          {
            buf.append( next );
          }
          else if( next == 'n' )
          { 
            buf.append( '\n' );
          }
          else if( next == 'r' )
          { 
            buf.append( '\r' );
          }
          else if( next == 't' )
          { 
            buf.append( '\t' );
          }
          else
          {
            throw new IllegalArgumentException( "Invalid escape sequence: " + '\\' + next );
          }
          i += 2;
        }
        else
        {
          // A trailing lone backslash is rejected.
          throw new IllegalArgumentException( "Invalid escape sequence: " + '\\' );
        }
      }
      else if( (pattern[i] != '%') && (pattern[i] != '*') && (pattern[i] != '_'))
      {
        if( buf.length() == 0 )
        {
          buf.append( ' ' );
        }
        buf.append( pattern[i++] );
      }
      else if( pattern[i] == '_')
      {
        if( buf.length() == 0 )
        {
          buf.append( ' ' );
        }
        // Inside a fragment, ONE_CHAR marks '_', and isMatch accepts any character at that
        // position.
        buf.append( ONE_CHAR );
        i++;
      }
      else
      {
        if( buf.length() > 0 )
        {
          v.addElement( buf.toString() );
        }
        // A run of consecutive '*' or '%' collapses to one "*" element. Example: "ab**%c" gives ["
        // ab", "*", " c"].
        v.addElement( "*" );
        
        while( i < pattern.length )
        {
          if( (pattern[i] != '%') && (pattern[i] != '*') )
          {
            break;
          }
          i++;
        }
        buf.setLength( 0 );
      }
    }
    
    if( buf.length() > 0 )
    {
      v.addElement( buf.toString() );
    }
    
    // convert elements in vector to an array
    this.pattern = new char[v.size()][];
    for( int j=0; j < v.size(); j++ )
    {
      this.pattern[j] = ( (String)v.elementAt(j) ).toCharArray();
    }
  }
  
  
////////////////////////////////////////////////////////////////
//  Methods
////////////////////////////////////////////////////////////////
  
  /**
   *  Returns true if the specified string matches the Pattern created with this 
   *  instance. Returns false if the string does not fit the pattern.
   */
  public boolean isMatch( String testStr )
  {               
    if( matchAll ) 
    {
      return true;
    }
    
    int    ti = 0;
    char[] test = testStr.toCharArray();
    int    len = test.length;
    
    boolean afterWildcard = false;
    
    if( len == 0 )
    {
      return (pattern.length == 0);
    }
    
    for( int pi = 0; pi < pattern.length; pi++ )
    {
      if( pattern[pi][0] != '*' )
      {
        while( ti < len )
        {
          int start = ti;
          // ei starts at 1 to skip the placeholder character.
          int ei = 1;
          for( ; (ti < len) && 
                 (ei < pattern[pi].length) &&
                 ((pattern[pi][ei] == ONE_CHAR) || (pattern[pi][ei] == test[ti])); 
               ti++, ei++ )
          {
            // loop
          }
          if( ei == pattern[pi].length ) 
          {
            if( pi == pattern.length - 1 ) 
            {
              if( ti == len ) 
              {
                return true;
              }
              else if( afterWildcard ) 
              {
                // When the last fragment follows a wildcard but text remains, it is re-anchored at
                // the end of the input. Example: "*ab" against "abab" first matches at 0 and then
                // retries at 2.
                ti = len - (pattern[pi].length - 1);
                continue;
              }
              return false;
            }
            else 
            {
              // The next fragment may slide only if another "*" element precedes it.
              afterWildcard = false;
              break;
            }
          }
          else if( (ti == len) )
          {
            return false;
          }
          else if( !afterWildcard )
          {
            // Without a preceding wildcard, a fragment must match at the current position, which
            // anchors the first fragment at the start.
            return false;
          }
          
          ti = start + 1;
          if( ti == len )
          {
            return false;
          }
        }
      }
      else if( pi == pattern.length - 1 )
      {
        // A trailing wildcard accepts any remaining text, including none.
        return true;
      }
      else 
      {
        afterWildcard = true;
      }
    }
    // Reached when the input runs out before a remaining fragment could be tried. Example: "a*b"
    // against "a".
    return false;
  }


////////////////////////////////////////////////////////////////
//  Attributes and Fields
////////////////////////////////////////////////////////////////
  
  private static final char ONE_CHAR = 0;
  
  private char[][] pattern;
  private boolean  matchAll;
}
