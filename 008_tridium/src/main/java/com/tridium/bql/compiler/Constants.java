package com.tridium.bql.compiler;

/**
 * Token and operator codes of the BQL compiler. The codes index the two display tables.
 */
public interface Constants
{
  /** Operator text by operator code (Token.opType). */
  String[] OPTYPE_STRINGS =
  {
    "+", "-", "*", "/", "%",                  // 0-4 additive, multiplicative
    "=", "!=", "<", "<=", ">", ">=",          // 5-10 comparison
    "like", "not", "and", "or", "in"          // 11-15
  };

  /** Token display text by token code (Token.type). */
  String[] TOKEN_STRINGS =
  {
    "whitespace",      // 0
    "identifier",      // 1
    "end of input",    // 2
    "number",          // 3
    "boolean",         // 4
    "string",          // 5
    "operator",        // 6
    "(",               // 7
    ")",               // 8
    "{",               // 9
    "}",               // 10
    ",",               // 11
    ".",               // 12
    "select",          // 13
    "as",              // 14
    "from",            // 15
    "where",           // 16
    "order",           // 17
    "by",              // 18
    "distinct",        // 19
    "group",           // 20
    "having",          // 21
    "top",             // 22
    "type spec",       // 23
    "asc",             // 24
    "",                // 25 not made by the tokenizer
    "null",            // 26
    "desc",            // 27
    ";",               // 28
    "now",             // 29
    "today",           // 30
    "yesterday",       // 31
    "",                // 32 unused
    "time",            // 33
    "",                // 34 unused
    "[",               // 35
    "]",               // 36
  };
}
