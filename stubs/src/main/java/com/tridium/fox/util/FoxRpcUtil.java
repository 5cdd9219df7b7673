// Stand-in for the host framework: calls a component's remote method over its fox connection. A
// component of the station itself has no such connection, so there is no remote answer.
package com.tridium.fox.util;

import java.util.Optional;

import javax.baja.sys.BComponent;

public final class FoxRpcUtil
{
  public static Optional<Object> doSilentRpc(BComponent target, String method, Object[] args)
  {
    return Optional.empty();
  }

  private FoxRpcUtil() {}
}
