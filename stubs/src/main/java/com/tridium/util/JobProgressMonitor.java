// Stand-in for the host framework: waits for a job to end and hands each of its log items on.
package com.tridium.util;

import java.util.function.Consumer;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class JobProgressMonitor
{
  public JobProgressMonitor(BOrd jobOrd, BObject base, Consumer<String> items)
  {
    this.jobOrd = jobOrd;
    this.base = base;
    this.items = items;
  }

  /** A consumer of log item texts that hands them on (the context only chooses the language). */
  public static Consumer<String> makeJobLogItemMessageConsumer(Consumer<String> messages, Context cx) { return messages::accept; }

  /** Waits for the job to end, handing on its log items as they come; the job. */
  @SuppressWarnings("unchecked")
  public <T extends BJob> T waitAndReadLog() throws Exception
  {
    BJob job = (BJob)jobOrd.get(base);
    int read = 0;
    while (true)
    {
      boolean alive = job.isAlive();
      String[] l = job.log().getItems();
      for (; read < l.length; read++) items.accept(l[read]);
      if (!alive) return (T)job;
      Thread.sleep(50);
    }
  }

  private final BOrd jobOrd;
  private final BObject base;
  private final Consumer<String> items;
}
