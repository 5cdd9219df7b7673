/*
 * A plain token record: type holds one of the int constants, value holds the token's text where it
 * has one, and the last two fields hold its line and column. The constants run from 0 to 40 and
 * index TYPES, so each type's name sits at the same position in that array. toString prints that
 * name, followed by the value in parentheses when value is not null. A new type needs the next
 * number and an entry in TYPES at the same index, or toString will show the wrong name.
 */
package com.tridium.devkit.bajadoc;

/**
 * Token is one lexical unit of a java source file, as made by Tokenizer.
 */
public class Token
{
  /**
   * The first four constants name classes of token; from PACKAGE on, each TYPES entry is the
   * keyword or symbol as spelled in source.
   */
  public static final int ID             = 0;
  public static final int JAVADOC        = 1;
  public static final int LITERAL_STRING = 2;
  public static final int SYMBOL         = 3;
  public static final int PACKAGE        = 4;
  public static final int IMPORT         = 5;
  public static final int INTERFACE      = 6;
  public static final int CLASS          = 7;
  public static final int STATIC         = 8;
  public static final int THROWS         = 9;
  public static final int EXTENDS        = 10;
  public static final int IMPLEMENTS     = 11;
  public static final int ABSTRACT       = 12;
  public static final int FINAL          = 13;
  public static final int NATIVE         = 14;
  public static final int PRIVATE        = 15;
  public static final int PROTECTED      = 16;
  public static final int PUBLIC         = 17;
  public static final int SYNCHRONIZED   = 18;
  public static final int TRANSIENT      = 19;
  public static final int STRICTFP       = 20;
  public static final int VOLATILE       = 21;
  public static final int BYTE           = 22;
  public static final int CHAR           = 23;
  public static final int SHORT          = 24;
  public static final int INT            = 25;
  public static final int LONG           = 26;
  public static final int FLOAT          = 27;
  public static final int DOUBLE         = 28;
  public static final int BOOLEAN        = 29;
  public static final int VOID           = 30;
  public static final int SEMICOLON      = 31;
  public static final int DOT            = 32;
  public static final int LBRACE         = 33;
  public static final int RBRACE         = 34;
  public static final int LPAREN         = 35;
  public static final int RPAREN         = 36;
  public static final int LBRACKET       = 37;
  public static final int RBRACKET       = 38;
  public static final int COMMA          = 39;
  public static final int ASTERISK       = 40;

  /** Source text of each type, indexed by type. */
  public static final String[] TYPES =
  {
    "identifier", "javadoc", "literal", "symbol", "package", "import", "interface", "class",
    "static", "throws", "extends", "implements", "abstract", "final", "native", "private",
    "protected", "public", "synchronized", "transient", "strictfp", "volatile", "byte", "char",
    "short", "int", "long", "float", "double", "boolean", "void", ";", ".", "{", "}", "(", ")", "[",
    "]", ",", "*"
  };

  public String toString()
  {
    // A token without a value prints only its type name; for example, a SEMICOLON gives ";", while
    // an ID with value foo gives "identifier(foo)".
    if (value == null) return TYPES[type];
    return TYPES[type] + "(" + value + ")";
  }

  /**
   * Must be one of the constants, from 0 to 40, or TYPES[type] throws in toString.
   */
  public int type;
  public String value;
  public int lineNumber;
  public int columnNumber;
}
