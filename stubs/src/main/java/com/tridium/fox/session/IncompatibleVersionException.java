// Stand-in for the host framework: the remote station's version cannot serve the call.
package com.tridium.fox.session;

public class IncompatibleVersionException extends Exception
{
  public IncompatibleVersionException(String msg) { super(msg); }
}
