// Stand-in for the host framework: the fox response message to a request.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxResponse extends FoxMessage
{
  public FoxResponse() {}
  public FoxResponse(FoxRequest request) {}
}
