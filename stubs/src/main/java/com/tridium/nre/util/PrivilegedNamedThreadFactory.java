// Stand-in for the host framework: makes daemon threads named <name>-<n>.
package com.tridium.nre.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PrivilegedNamedThreadFactory implements ThreadFactory
{
  public PrivilegedNamedThreadFactory(String name) { this.name = name; }
  public PrivilegedNamedThreadFactory(String name, boolean daemon) { this.name = name; this.daemon = daemon; }

  /** Threads of the group, each set up by the given step. */
  public PrivilegedNamedThreadFactory(String name, ThreadGroup group, java.security.AccessControlContext acc, java.util.function.Consumer<Thread> setup)
  {
    this.name = name; this.group = group; this.setup = setup;
  }

  public Thread newThread(Runnable r)
  {
    Thread t = new Thread(group, r, name + "-" + count.incrementAndGet());
    t.setDaemon(daemon);
    if (setup != null) setup.accept(t);
    return t;
  }

  private final String name;
  private boolean daemon = true;
  private ThreadGroup group;
  private java.util.function.Consumer<Thread> setup;
  private final AtomicInteger count = new AtomicInteger();
}
