package com.tridium.bql.compiler;

/**
 * One BQL token: its code (see Constants), operator code, start index and text.
 */
public class Token
  implements Constants
{
  public Token(int type, int index, String lex)
  {
    this.type = type;
    this.index = index;
    this.lex = lex;
  }

  /** A number token made by the parser, such as the "0" of ".5". */
  public static Token number(int index, String lex)
  {
    return new Token(3, index, lex);
  }

  /** The text as written, or the token name when it has none. */
  public String toDisplay()
  {
    return (lex == null || type == 2) ? TOKEN_STRINGS[type] : lex;
  }

  public String toString()
  {
    return TOKEN_STRINGS[type] + "(" + index + "): " + lex;
  }

  public int type;
  public int opType = -1;
  public int index;
  public String lex;
  public boolean isWord;
  public boolean booleanValue;
}
