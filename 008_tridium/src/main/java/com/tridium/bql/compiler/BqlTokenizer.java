/*
 * Scans BQL text left to right into tokens whose codes index Constants.TOKEN_STRINGS, with pos as
 * the single cursor. next() drains the pushed stack first, then scans, dropping whitespace unless
 * showWhite is set; peek() is next() followed by push(). Every word is classified in one place as
 * operator, boolean, keyword, type spec or identifier. Malformed input throws with the character
 * index where the bad token starts.
 */
package com.tridium.bql.compiler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BqlTokenizer splits a BQL string into tokens. Tokens handed back with push()
 * are returned again, last pushed first, before any new text is read.
 */
public class BqlTokenizer
  implements Constants
{
  public BqlTokenizer(String text)
  {
    this.text = text;
  }

  /** Return the next token; whitespace tokens only while showWhite is on. */
  public Token next()
  {
    if (!pushed.isEmpty()) return pushed.remove(pushed.size() - 1);
    Token t = scan();
    while (t.type == 0 && !showWhite) t = scan();
    return t;
  }

  /** Look at the next token without consuming it. */
  public Token peek()
  {
    Token t = next();
    push(t);
    return t;
  }

  public void push(Token t)
  {
    pushed.add(t);
  }

  /** Start again at the beginning of the text. */
  public void reset()
  {
    pos = 0;
    pushed.clear();
    showWhite = false;
  }

  public void setShowWhite(boolean showWhite)
  {
    this.showWhite = showWhite;
  }

////////////////////////////////////////////////////////////////
// Scanning
////////////////////////////////////////////////////////////////

  private Token scan()
  {
    int start = pos;
    // At the end the cursor stays put, so every further call returns another end-of-input token.
    if (pos >= text.length()) return new Token(2, text.length(), null);
    char c = text.charAt(pos);

    if (Character.isWhitespace(c))
    {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
      return new Token(0, start, text.substring(start, pos));
    }
    // Only digits are taken, so "1.5" scans as number "1", dot, number "5".
    if (c >= '0' && c <= '9')
    {
      while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
      return new Token(3, start, text.substring(start, pos));
    }
    if (isWordStart(c)) return word(start);
    if (c == '\'' || c == '"') return string(start, c);

    // Consumes the single character before the switch; skip() then takes an optional second one.
    pos++;
    switch (c)
    {
      case '(': return new Token(7, start, "(");
      case ')': return new Token(8, start, ")");
      case '{': return new Token(9, start, "{");
      case '}': return new Token(10, start, "}");
      case ',': return new Token(11, start, ",");
      case '.': return new Token(12, start, ".");
      case ';': return new Token(28, start, ";");
      case '[': return new Token(35, start, "[");
      case ']': return new Token(36, start, "]");
      case '+': return op(start, 0);
      case '-': return op(start, 1);
      case '*': return op(start, 2);
      case '/': return op(start, 3);
      case '%': return op(start, 4);
      // Both "=" and "==" give the equality operator.
      case '=':
        skip('=');
        return op(start, 5);
      // "!=" is not-equal (6); a lone "!" is the not operator (12).
      case '!':
        if (skip('=')) return op(start, 6);
        return op(start, 12);
      case '<':
        if (skip('=')) return op(start, 8);
        // "<>" is a second spelling of not-equal.
        if (skip('>')) return op(start, 6);
        return op(start, 7);
      case '>':
        if (skip('=')) return op(start, 10);
        return op(start, 9);
      default:
        throw new UnrecognizedSymbolException(start, String.valueOf(c));
    }
  }

  private Token word(int start)
  {
    while (pos < text.length() && isWordPart(text.charAt(pos))) pos++;
    // module:Name is a type spec
    if (pos + 1 < text.length() && text.charAt(pos) == ':' && isWordStart(text.charAt(pos + 1)))
    {
      pos++;
      while (pos < text.length() && isWordPart(text.charAt(pos))) pos++;
      Token t = new Token(23, start, text.substring(start, pos));
      t.isWord = true;
      return t;
    }

    String lex = text.substring(start, pos);
    // Lookup uses the lower-cased key, so keywords and word operators match in any case, while
    // identifiers keep their written case.
    String key = lex.toLowerCase();
    Token t;
    // like, not, and, or and in become operator tokens, not keywords.
    Integer op = OPERATORS.get(key);
    Integer code = KEYWORDS.get(key);
    if (op != null)
    {
      t = op(start, op.intValue());
    }
    else if (key.equals("true") || key.equals("false"))
    {
      t = new Token(4, start, lex);
      t.booleanValue = key.equals("true");
    }
    else if (key.equals("time") && pos < text.length() && text.charAt(pos) == '.')
    {
      t = new Token(33, start, lex);
    }
    else if (code != null && !(code.intValue() >= 29 && start > 0 && text.charAt(start - 1) == '.'))
    {
      t = new Token(code.intValue(), start, code.intValue() >= 29 ? key : lex);
    }
    else if (isQuoteNext())
    {
      // a bare type name before a string literal is a type spec of the baja module: AbsTime '...'
      t = new Token(23, start, "baja:" + lex);
    }
    else
    {
      t = new Token(1, start, lex);
    }
    // Every word-made token is marked, keywords and operators included, which lets the parser
    // accept any word as an alias.
    t.isWord = true;
    return t;
  }

  private boolean isQuoteNext()
  {
    // Looks ahead without moving pos.
    int i = pos;
    while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
    return i < text.length() && (text.charAt(i) == '\'' || text.charAt(i) == '"');
  }

  private Token string(int start, char quote)
  {
    StringBuilder s = new StringBuilder();
    // Steps over the opening quote; start still points at it for error positions.
    pos++;
    while (true)
    {
      if (pos >= text.length())
        throw new UnexpectedSymbolException(start, String.valueOf(quote), TOKEN_STRINGS[2]);
      char c = text.charAt(pos++);
      if (c == quote) break;
      // \n, \r and \t are translated and any other escaped character is kept as is, so \' yields a
      // quote; a backslash at the very end is kept and the loop then throws as unterminated.
      if (c == '\\' && pos < text.length())
      {
        c = text.charAt(pos++);
        if (c == 'n') c = '\n';
        else if (c == 'r') c = '\r';
        else if (c == 't') c = '\t';
      }
      s.append(c);
    }
    return new Token(5, start, s.toString());
  }

  private Token op(int start, int opType)
  {
    Token t = new Token(6, start, OPTYPE_STRINGS[opType]);
    t.opType = opType;
    return t;
  }

  private boolean skip(char c)
  {
    if (pos < text.length() && text.charAt(pos) == c) { pos++; return true; }
    return false;
  }

  private static boolean isWordStart(char c)
  {
    return Character.isLetter(c) || c == '_' || c == '$';
  }

  private static boolean isWordPart(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$';
  }

  private static final HashMap<String, Integer> KEYWORDS = new HashMap<>();
  private static final HashMap<String, Integer> OPERATORS = new HashMap<>();
  static
  {
    String[] words = { "select", "as", "from", "where", "order", "by", "distinct",
                       "group", "having", "top", "asc", "desc", "null", "now", "today", "yesterday" };
    // Parallel to words; the codes are not in word order (asc 24, desc 27, null 26).
    int[] codes = { 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 27, 26, 29, 30, 31 };
    for (int i = 0; i < words.length; i++) KEYWORDS.put(words[i], codes[i]);
    // Codes 11 to 15 are the word operators like, not, and, or, in.
    for (int op = 11; op <= 15; op++) OPERATORS.put(OPTYPE_STRINGS[op], op);
  }

  private final String text;
  private int pos;
  private boolean showWhite;
  /**
   * Stack of tokens handed back; the last pushed comes out first.
   */
  private final ArrayList<Token> pushed = new ArrayList<>();
}
