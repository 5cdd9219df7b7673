/*
 * Checked exception for errors found while splitting source into tokens, such as an unterminated
 * string literal.
 */
package com.tridium.devkit.bajadoc;

public class LexicalException extends Exception
{
	private static final long serialVersionUID = 0L;

	public LexicalException(String msg) { super(msg); }
}
