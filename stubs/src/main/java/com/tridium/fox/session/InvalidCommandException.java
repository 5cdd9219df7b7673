// Stand-in for the host framework: a fox command that the channel does not know.
package com.tridium.fox.session;

public class InvalidCommandException extends RuntimeException
{
  public InvalidCommandException(String msg) { super(msg); }
}
