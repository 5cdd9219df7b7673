package com.tridium.eibnetIp.stack;

import java.io.IOException;

/**
 * Receives the body of each SEARCH_RESPONSE that the link layer gets.
 */
public interface KnxSearchResponseListener
{
  void rcvSearchResponse(byte[] response) throws IOException;
}
