/*
 * Exception type for the aapup module that wraps a BajaException, with constructors taking a
 * message, a cause, both, or neither.
 */
package com.tridium.aapup;

import javax.baja.sys.BajaException;
import javax.baja.util.Lexicon;

/**
 * PupException
 *
 */
public class PupException
  extends BajaException
{
  /**
   * Keeps the cause so its stack trace is reported along with this message.
   */
  public PupException(String msg, Throwable t)
  {
    super(msg, t);
  }

  public PupException(Throwable t)
  {
    super(t);
  }

  public PupException(String msg)
  {
    super(msg);
  }

  public PupException() { /* nothing */ }

  ////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected static Lexicon lex = Lexicon.make("aapup");

  /**
   * Fixed so serialized instances stay compatible when this class is recompiled.
   */
  private static final long serialVersionUID = -630663075791486748L;
}
