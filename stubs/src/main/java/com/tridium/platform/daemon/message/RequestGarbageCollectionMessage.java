// Stand-in for the host framework: asks the daemon to collect garbage.
package com.tridium.platform.daemon.message;

public class RequestGarbageCollectionMessage extends XmlResponseMessage
{
  public static RequestGarbageCollectionMessage getInstance() { return new RequestGarbageCollectionMessage(); }

  public RequestGarbageCollectionMessage() { super("gc", "GET"); stateChange = true; }
}
