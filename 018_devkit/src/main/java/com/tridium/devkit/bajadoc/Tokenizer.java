/*
 * Splits a Java source char array into Token objects on demand, each next() call returning one
 * token, or null at end of input. It keeps two chars of lookahead (cur and peek), classed through
 * a 256-entry table, and tracks line and column. Whitespace and ordinary comments are skipped,
 * while doc comments come back as JAVADOC tokens with leading stars stripped. Words become keyword
 * tokens for a fixed set of modifiers, primitive types and declaration keywords, or ID tokens
 * otherwise. String and char literals become LITERAL_STRING tokens without text, and every other
 * char, each digit of a number included, becomes a one-char symbol token.
 */
package com.tridium.devkit.bajadoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

/**
 * Tokenizer is a lexical analyzer that chunks a java source
 * file into an series of tokens.
 */
public class Tokenizer
{

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

	public Tokenizer(String filename, char[] source)
	{
		// read() primes cur and peek from source[0] and source[1], so at least two chars are
		// required.
		if (source == null || source.length < 2)
			throw new IllegalArgumentException("Invalid source");

		this.filename      = filename;
		this.source = source;
		this.sourceLength  = source.length;
		this.lineNumber   = 1;
		this.columnNumber = 0;
		// Only space, tab and form feed are whitespace here, with ASCII letters alpha and digits
		// number; line breaks stay 0 so checkNewline can count them, and read() treats chars of
		// 256 or more as alpha.
		this.ctypes = new byte[256]; // extended ascii
		this.ctypes[' ']  = WHITESPACE_CHAR;
		this.ctypes['\t'] = WHITESPACE_CHAR;
		this.ctypes['\f'] = WHITESPACE_CHAR;

		for(int i='A'; i<='Z'; ++i) this.ctypes[i] = ALPHA_CHAR;
		for(int i='a'; i<='z'; ++i) this.ctypes[i] = ALPHA_CHAR;
		for(int i='0'; i<='9'; ++i) this.ctypes[i] = NUMBER_CHAR;
		// The first read() loads cur and peek without advancing the column, so the first char sits
		// at column 0.
		read();
	}

//////////////////////////////////////////////////////////////////////////
// Tokenization
//////////////////////////////////////////////////////////////////////////

	public Token next()
		throws LexicalException
	{
		// cur becomes negative only once input is exhausted, since read sets peek to -1 past the
		// end; the loop then ends with null.
		while(cur >= 0)
		{
			// check for javadoc opening comment
			if (cur == '/' && peek == '*')
			{
				read(); read();
				if (cur == '*' && peek != '/')
					return parseJavadoc();

				// just a regular multiline comment, skip til end
				while(cur >= 0)
				{
					if (cur == '*' && peek == '/') { read(); read(); break; }
					// Line breaks inside the comment still go through checkNewline so line numbers
					// after it stay right.
					if (checkNewline()) continue;
					read();
				}
				// An unclosed comment runs to end of input and yields null.
				if (cur < 0) return null;
				continue;
			}

			// check for single line comment
			if (cur == '/' && peek == '/')
			{
				// The line break itself is left for checkNewline on the next pass so the line
				// count rises.
				while(cur != '\n' && cur != '\r' && cur != -1)
					read();
				continue;
			}

			// check for newline column adjustment
			if (checkNewline()) continue;

			// skip whitespace
			if (curType == WHITESPACE_CHAR || Character.isWhitespace((char)cur))
			{
				read();
				continue;
			}

			// word
			if (curType == ALPHA_CHAR || Character.isJavaIdentifierStart((char)cur))
				return parseWord();

			// quoted literals
			if (cur == '"' || cur == '\'')
				return parseStringLiteral(cur);

			// symbols (caught by default)
			return parseSymbol();
		}
		return null;
	}

	/**
	 * Reads a maximal run of Java identifier chars. Only a word starting with a lowercase ASCII
	 * letter and continuing with alpha-class chars is checked against keywords, so "int" is a
	 * keyword while "int2" and "Int" are IDs. The column is reset to where the word began, since
	 * token() records the position after it.
	 */
	private Token parseWord()
	{
		int startCol = columnNumber;

		// start with possible character keyword
		boolean possibleKeyWord = 'a' <= cur && cur <= 'z';
		StringBuffer buf = new StringBuffer(32);
		buf.append((char)cur); // start of word
		while(true)
		{
			read();
			if (!Character.isJavaIdentifierPart((char)cur)) break;
			if (curType != ALPHA_CHAR) possibleKeyWord = false;
			buf.append((char)cur);
		}

		String word = buf.toString();

		Token token;
		if (!possibleKeyWord)
		{
			token = token(Token.ID, word);
		}
		else
		{
			token = checkForKeyWord(word);
		}

		token.columnNumber = startCol;
		return token;
	}

	private Token checkForKeyWord(String word)
	{
		// Interning makes == against the string literals below a valid comparison, because
		// literals are interned; unlisted words such as return or new fall through to ID tokens.
		word = word.intern();
		switch(word.charAt(0))
		{
			case 'a':
				if (word == "abstract")     return token(Token.ABSTRACT);
				break;
			case 'b':
				if (word == "boolean")    return token(Token.BOOLEAN);
				if (word == "byte")       return token(Token.BYTE);
				break;
			case 'c':
				if (word == "char")       return token(Token.CHAR);
				if (word == "class")      return token(Token.CLASS);
				break;
			case 'd':
				if (word == "double")     return token(Token.DOUBLE);
				break;
			case 'e':
				if (word == "extends")    return token(Token.EXTENDS);
				break;
			case 'f':
				if (word == "final")      return token(Token.FINAL);
				if (word == "float")      return token(Token.FLOAT);
				break;
			case 'i':
				if (word == "implements") return token(Token.IMPLEMENTS);
				if (word == "import")     return token(Token.IMPORT);
				if (word == "int")        return token(Token.INT);
				if (word == "interface")  return token(Token.INTERFACE);
				break;
			case 'l':
				if (word == "long")       return token(Token.LONG);
				break;
			case 'n':
				if (word == "native")     return token(Token.NATIVE);
				break;
			case 'p':
				if (word == "package")    return token(Token.PACKAGE);
				if (word == "protected")  return token(Token.PROTECTED);
				if (word == "public")     return token(Token.PUBLIC);
				if (word == "private")    return token(Token.PRIVATE);
				break;
			case 's':
				if (word == "short")        return token(Token.SHORT);
				if (word == "static")       return token(Token.STATIC);
				if (word == "synchronized") return token(Token.SYNCHRONIZED);
				if (word == "strictfp")     return token(Token.STRICTFP);
				break;
			case 't':
				if (word == "throws")     return token(Token.THROWS);
				if (word == "transient")  return token(Token.TRANSIENT);
				break;
			case 'v':
				if (word == "void")       return token(Token.VOID);
				if (word == "volatile")   return token(Token.VOLATILE);
				break;
		}
		return token(Token.ID, word);
	}

	/**
	 * Called with cur on the opening quote; advances until cur stands just past the closing one
	 * and keeps no text. An escaped backslash pair is consumed as a unit, so "a\\" still closes at
	 * the quote after it, and a backslash before the delimiter keeps it from closing, as in '\''.
	 * Reaching end of input first throws LexicalException.
	 */
	private Token parseStringLiteral(int delimeter)
		throws LexicalException
	{
		while(true)
		{
			if (cur == '\\' && peek == '\\')
			{
				read(); read();
				if (cur != delimeter) continue;
				read();
			}
			else
			{
				if (peek != delimeter || cur == '\\')
				{
					read();
					if (cur == -1) throw new LexicalException("String literal not terminated");
					continue;
				}
				read(); read();
			}
			return token(Token.LITERAL_STRING);
		}
	}

	/**
	 * Consumes one char and maps it to a token; chars without a type of their own, including
	 * operators and each digit of a numeric literal, become SYMBOL tokens whose value is that
	 * char.
	 */
	private Token parseSymbol()
	  throws LexicalException
	{
		int symbol = cur;
		read();
		switch(symbol)
		{
			case '(': return token(Token.LPAREN);
			case ')': return token(Token.RPAREN);
			case '[': return token(Token.LBRACKET);
			case ']': return token(Token.RBRACKET);
			case '{': return token(Token.LBRACE);
			case '}': return token(Token.RBRACE);
			case ',': return token(Token.COMMA);
			case '.': return token(Token.DOT);
			case ';': return token(Token.SEMICOLON);
			case '*': return token(Token.ASTERISK);
			default:  return token(Token.SYMBOL, String.valueOf((char)symbol));
		}
	}

	private Token parseJavadoc()
	{
		StringBuffer buf = new StringBuffer(32);

		int line = lineNumber;
		// Column of the opening '/', two chars before cur.
		int col = columnNumber - 2;

		// special case if there is nothing
		int last = -1;
		while(cur == '*' || curType == WHITESPACE_CHAR)
		{
			last = cur;
			read();
		}
		if (last == '*' && cur == '/')
		{
			read(); // skip closing slash
			Token token = token(Token.JAVADOC, "");
			token.lineNumber = line;
			token.columnNumber = col;
			return token;
		}

		while(true)
		{
			if (checkNewline())
			{
				if (buf.length() > 0) buf.append('\n');

				// strip whitespace up to *
				while(curType == WHITESPACE_CHAR) read();

				// strip extra stars
				while(cur == '*' && peek != '/') read();

				continue;
			}

			if (cur == '*' && peek == '/')
			{
				read(); read(); // skip closing star and slash
				Token token = token(Token.JAVADOC, buf.toString().trim());
				token.lineNumber = line;
				token.columnNumber = col;
				return token;
			}

			// At end of input cur stays -1 and keeps being appended as a char, until read() throws
			// IllegalStateException once pos passes sourceLength + 10.
			buf.append((char)cur);
			read();
		}
	}

//////////////////////////////////////////////////////////////////////////
// Token Utils
//////////////////////////////////////////////////////////////////////////

	private Token token(int type) { return token(type, null); }

	/**
	 * Stamps the current line and column, which for symbols and literals is the position just
	 * after the token's last char.
	 */
	private Token token(int type, String value)
	{
		Token token = new Token();
		token.type = type;
		token.value = value;
		token.lineNumber = lineNumber;
		token.columnNumber = columnNumber;
		return token;
	}

	private LexicalException error(String msg)
	{
		return new LexicalException(msg + " [" + filename + ":" + lineNumber + ":" + columnNumber + "]");
	}

	/**
	 * Treats "\r\n", a lone '\r' or a lone '\n' as one line break, consuming it, moving to the
	 * next line and resetting the column to 0; for any other char it returns false and consumes
	 * nothing.
	 */
	private boolean checkNewline()
	{
		if (cur != '\r' && cur != '\n') return false;
		if (cur == '\r' && peek == '\n') read(); // skip \r\n
		read();
		columnNumber = 0;
		lineNumber++;
		return true;
	}

//////////////////////////////////////////////////////////////////////////
// Read
//////////////////////////////////////////////////////////////////////////

	private void read()
	{
		// Each call advances one char, moving peek into cur and loading peek from source[pos]; the
		// first call, with pos 0, instead loads cur and peek from the first two chars.
		if (pos == 0)
		{
			// initialize if this is first time
			cur     = source[0];
			curType = cur < 256 ? ctypes[cur] : ALPHA_CHAR;
			peek    = source[1];
			peekType = peek < 256 ? ctypes[peek] : ALPHA_CHAR;
			pos++;
			return;
		}

		cur     = peek;
		curType = peekType;
		pos++; columnNumber++;
		// Past the end cur and peek stay -1 while pos keeps rising, so a scan that never stops at
		// end of input ends in an IllegalStateException once pos passes sourceLength + 10.
		if (pos > sourceLength + 10)
			throw new IllegalStateException("Unexpected end of file [" + filename + ":" + lineNumber + ":" + columnNumber + "]");
		// Past the last char peek becomes -1 with type 0, which next() and the scanners treat as
		// end of input.
		if (pos >= sourceLength) { peek=-1; peekType = 0; return; }
		peek = source[pos];
		peekType = peek < 256 ? ctypes[peek] : ALPHA_CHAR;
	}

	private void resetPosition(int index)
	{
		columnNumber -= (pos-index);
		pos = index+1;
		cur     = source[index];
		curType = cur < 256 ? ctypes[cur] : ALPHA_CHAR;
		peek    = source[index+1];
		peekType = peek < 256 ? ctypes[peek] : ALPHA_CHAR;
	}

	private int peekPeek()
	{
		if (pos+1 >= sourceLength) return -1; // return eof
		return source[pos+1];
	}

//////////////////////////////////////////////////////////////////////////
// Main
//////////////////////////////////////////////////////////////////////////

	public static void main(String[] args)
		throws Exception
	{
		// Command-line driver that prints each token, putting the tokens of one source line on one
		// output line prefixed with its line number.
		if (args.length < 1)
		{
			System.out.println("usage: Tokenizer <java file>");
			return;
		}

		File file = new File(args[0]);
		char[] buf = new char[(int)file.length()];
		BufferedReader in = new BufferedReader(new FileReader(file));
		int offset = 0;
		for(; offset < buf.length;)
		{
			int count = in.read(buf, offset, buf.length-offset);
			if (count == -1) break;
			offset += count;
		}
		in.close();
		// file.length() counts bytes, and a multi-byte charset can yield fewer chars, so the array
		// is trimmed to the chars actually read.
		if (offset < buf.length) buf = Arrays.copyOf(buf, offset);

		Tokenizer tokenizer = new Tokenizer(file.getName(), buf);
		Token last = null;
		Token token = null;
		while((token = tokenizer.next()) != null)
		{
			if (last != null && last.lineNumber == token.lineNumber)
			{
				System.out.print(' ');
				System.out.print(token);
			}
			else
			{
				System.out.println();
				System.out.print("[" + token.lineNumber + "] " + token);
			}
			last = token;
		}
		System.out.println();
	}

//////////////////////////////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////////////////////////////

	private static final byte WHITESPACE_CHAR = 1;
	/**
	 * Classes stored in ctypes; 0 means no class, as for line breaks, punctuation and end of
	 * input.
	 */
	private static final byte ALPHA_CHAR      = 2;
	private static final byte NUMBER_CHAR     = 3;

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

	private String  filename;
	private byte[] ctypes; // character types for extended ascii
	private char[]  source;
	private int     sourceLength;
	private int     pos;            // cur pos
	private int     cur;            // current char
	private int     curType;        // current char type
	private int     peek;           // peek char
	private int     peekType;       // peek char type
	private int     lineNumber;     // current line number
	private int     columnNumber;   // current column number
}
