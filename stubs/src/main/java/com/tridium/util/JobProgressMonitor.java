// Stand-in for the host framework: waits for a job to end and hands each of its log items on (a job of a remote station, over fox).
package com.tridium.util;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.template.BTemplateChannel;
import java.util.function.Consumer;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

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
    BFoxSession remote = base instanceof BComponent ? BFoxSession.of((BComponent)base) : null;
    if (remote != null) return (T)waitForRemoteJob(BTemplateChannel.of(remote));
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

  /** The remote job, polled for its state and log; a job of its type holding the state it ended in. */
  private BJob waitForRemoteJob(BTemplateChannel channel) throws Exception
  {
    int read = 2;
    while (true)
    {
      String[] r = channel.job(jobOrd);
      for (; read < r.length; read++) items.accept(r[read]);
      if (!r[1].equals(BJobState.running.getTag()))
      {
        BJob job = (BJob)Sys.getType(r[0]).getInstance();
        job.set(BJob.jobState, (BJobState)BJobState.running.decodeFromString(r[1]));
        return job;
      }
      Thread.sleep(50);
    }
  }

  private final BOrd jobOrd;
  private final BObject base;
  private final Consumer<String> items;
}
