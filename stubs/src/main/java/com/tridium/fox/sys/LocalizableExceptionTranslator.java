// Stand-in for the host framework: turns a fox error message back into an exception (null when none).
package com.tridium.fox.sys;

import com.tridium.fox.message.FoxMessage;
import javax.baja.sys.BajaRuntimeException;

public class LocalizableExceptionTranslator
{
  public Exception messageToException(FoxMessage m)
  {
    String cls = m.getString("exception");
    if (cls == null) return null;
    return new BajaRuntimeException(cls + ": " + m.getString("message", ""));
  }
}
