// Stand-in for the host framework: fox constants and the translator of exceptions to messages.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public final class Fox
{
  public static final Translator exceptionTranslator = new Translator();

  public static class Translator
  {
    /** A message carrying the exception's class and text. */
    public FoxMessage exceptionToMessage(Throwable e)
    {
      FoxMessage m = new FoxMessage();
      m.add("exception", e.getClass().getName());
      m.add("message", e.getMessage() == null ? "" : e.getMessage());
      return m;
    }
  }

  private Fox() {}
}
