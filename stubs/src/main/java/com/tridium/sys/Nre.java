// Stand-in for the host framework: the runtime's boot environment.
package com.tridium.sys;

public final class Nre
{
  public static final DefaultBootEnv bootEnv = new DefaultBootEnv();
  private Nre() {}
}
