// Stand-in for the host framework: a fox login that failed or was cancelled.
package com.tridium.fox.session;

import javax.baja.security.AuthenticationException;

public class FoxAuthenticationException extends AuthenticationException
{
  public FoxAuthenticationException(String msg, String scheme, Throwable cause, FoxSession session)
  {
    super(msg + " (" + scheme + ")", cause, null);
  }
}
