/*
 * Records when runnables enter and leave the schedule manager's queue, capturing a stack trace at
 * each point, and shows that state as spy pages under the system managers directory. enqueueSpy
 * stores an open trace in stacks, keyed by the runnable's toString. dequeueSpy moves that trace
 * into the bounded, insertion-ordered closedStacks map and tracks the longest-lived entry. Both
 * return at once unless the "schedule.scheduleManager" logger is at FINE, which SummaryPage can
 * switch on through a token-checked link. Map changes happen under the outer instance's monitor,
 * and each page copies the maps under that lock before rendering.
 */
package com.tridium.schedule;

import com.tridium.logging.LogSettings;
import com.tridium.sys.Nre;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.util.TextUtil;
import javax.baja.spy.Spy;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;

/**
 * Schedule manager spies for debugging purposes.
 *
 */
public class ScheduleSpyManager
{

  /**
   * Registers the summary page as the "scheduleManager" entry of the system manager spies; the
   * closed-trace and printer pages are its children.
   */
  public ScheduleSpyManager()
  {
    SummaryPage sp = new SummaryPage();
    Nre.spySysManagers.add("scheduleManager", sp);
  }


  /**
   * Both maps use this string as their key, so two runnables with equal toString values share one
   * entry: a second enqueue overwrites the first trace while count still rises.
   */
  public static String getId(Runnable r)
  {
    return "" + r.toString();
  }

  public synchronized void enqueueSpy(Runnable r)
  {
    if (!logger.isLoggable(Level.FINE))
      return;

    // count tracks entries still outstanding and totalCount the cumulative enqueues; at
    // Long.MAX_VALUE totalCount is reset to count, so "Finished Queue Count" (totalCount - count)
    // restarts near zero instead of overflowing.
    count++;

    if (Long.MAX_VALUE > totalCount)
      totalCount++;
    else
      totalCount = count;
      
    Exception e = null;

    // Throwing and catching here captures the caller's stack at enqueue time; the exception is
    // only stored, never logged.
    try
    {
      throw new Exception("EnqueueStackTrace");
    }
    catch (Exception e2)
    {
      e = e2;
    }
    stacks.put(getId(r), new TimedStackTrace(e, r));
  }

  public synchronized void dequeueSpy(Runnable r)
  {
    if (!logger.isLoggable(Level.FINE))
      return;

    // A dequeue with no matching entry leaves count unchanged and gets a trace whose openTrace is
    // null and whose open time is now. This happens when logging was off at enqueue or the entry
    // was acknowledged.
    TimedStackTrace origTrace = ((TimedStackTrace)stacks.remove(getId(r)));
    if (origTrace != null)
      count--;
    else
      origTrace = new TimedStackTrace(null, r);

    try
    {
      throw new Exception("DequeueStackTrace");
    }
    catch (Exception e2)
    {
      origTrace.setClose(e2);
      // Re-putting an existing key keeps its original position in the insertion order; past ten
      // entries the eldest is evicted.
      closedStacks.put(getId(r), origTrace);
      // Closed traces have a fixed delta, so greatest only moves to a trace that spent strictly
      // longer queued.
      if (greatest == null || origTrace.delta().compareTo(greatest.delta()) > 0)
        greatest = origTrace;
    }

  }

  /**
   * Keeps the time and text of the most recent daylight-saving fix for the summary page, and only
   * while FINE logging is on.
   */
  public void daylightSavingsTimeFix(String extraInfo)
  {
    if (!logger.isLoggable(Level.FINE))
      return;

    dstFixTime = BAbsTime.now();
    dstFixInfo = extraInfo;
  }

  /**
   * Acknowledges one entry: rendering the page deletes its key from the given map. A LinkedHashMap
   * can only be closedStacks, which decides which page the return link names.
   */
  public class RemoveSpy extends SpyDir
  {
    final private Object key;
    final private String title;
    final private HashMap hashMap;

    public RemoveSpy(Object key, String title, HashMap hashMap)
    {
      this.key = key;
      this.title = title;
      this.hashMap = hashMap;
    }

    @Override
    public void write(SpyWriter out)
    {
      synchronized (ScheduleSpyManager.this)
      {
        hashMap.remove(key);
      }
      out.startProps();
      if (hashMap instanceof LinkedHashMap)
        out.prop("Stack Trace Acknowledged","<a href='..'>Return to Dequeued Traces Summary</a>");
      else
        out.prop("Stack Trace Acknowledged","<a href='..'>Return to Schedule Manager</a>");
      out.endProps();
    }

    @Override
    public String getTitle()
    {
      return title;
    }
  }

  /**
   * Acknowledges every entry by clearing the given map when rendered, choosing its return link the
   * same way as RemoveSpy.
   */
  public class RemoveAllSpy extends SpyDir
  {
    private Object key;
    final private String title;
    final private HashMap hashMap;

    public RemoveAllSpy(String title, HashMap hashMap)
    {
      this.title = title;
      this.hashMap = hashMap;
    }

    @Override
    public void write(SpyWriter out)
    {
      synchronized (ScheduleSpyManager.this)
      {
        hashMap.clear();
      }
      out.startProps();

      if (hashMap instanceof LinkedHashMap)
        out.prop("All Dequeue Stack Traces Acknowledged","<a href='..'>Return to Dequeued Traces Summary</a>");
      else
        out.prop("All Enqueue Stack Traces Acknowledged","<a href='..'>Return to Schedule Manager</a>");

      out.endProps();
    }

    @Override
    public String getTitle()
    {
      return title;
    }
  }

  /**
   * Lists the last ten dequeued traces, newest first, each with an acknowledge link.
   */
  public class ClosedSpy extends SpyDir
  {
    public ClosedSpy()
    {
      add("removeAll", new RemoveAllSpy("removeAll", closedStacks));
    }

    @Override
    public Spy find(String slot)
    {
      // Mutating links carry a CSRF token; the name is accepted only when the token verifies,
      // otherwise nothing is returned.
      if (SpyWriter.verifyNameAndCsrfToken(slot, "removeAll"))
      {
        return super.find("removeAll");
      }
      // Numbered acknowledge children are only added during write, so an index resolves only after
      // the page listing it has been rendered.
      String s = SpyWriter.getNameWithoutCsrfToken(slot);
      if (SpyWriter.verifyNameAndCsrfToken(slot, s))
        return super.find(s);
      return null;
    }

    @Override
    public void write(SpyWriter out)
    {
      out.startProps();
      // values() and keySet() are live views. Copying both under the lock gives arrays with the
      // same order, so stackArray[i] belongs to keysArray[i].
      Collection<TimedStackTrace> stacks = closedStacks.values();
      Set<String> keys = closedStacks.keySet();
      Object[] stackArray;
      Object[] keysArray;
      synchronized (ScheduleSpyManager.this)
      {
        stackArray = stacks.toArray();
        keysArray = keys.toArray();
      }
      out.prop("Recently Dequeued Stack Traces Count", "" + keysArray.length);

      // The bulk link appears only when there are at least two entries.
      if (stackArray.length > 1)
        out.prop("", "<a href='" + out.href(SpyWriter.addCsrfToken("removeAll")) + "'>Acknowledge All</a>");

      // Walking backwards shows the most recent dequeue first. Each child is named by its array
      // index, so a link targets whichever key held that index at render time.
      for (int i = stackArray.length - 1; i >= 0; i--)
      {
        RemoveSpy rs = new RemoveSpy(keysArray[i], "" + i, closedStacks);
        add("" + i, rs);
        out.prop("Dequeued Runnable" + i, "<a href='" + out.href(SpyWriter.addCsrfToken("" + i)) + "'>Acknowledge</a>");
        out.prop("Path", "" + keysArray[i]);
        TimedStackTrace s = (TimedStackTrace) stackArray[i];
        out.prop("Time In Queue ", s.delta());
        // An unmatched dequeue has no open trace, so its close trace is shown instead.
        Exception e = s.openTrace == null ? s.closeTrace : s.openTrace;
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        // Each line of the printed trace becomes its own unlabelled property; the first line
        // carries the exception text.
        String[] sa = TextUtil.split(result.toString(), '\n');
        for (int j = 0; j < sa.length; ++j)
        {
          if (j == 0)
          {
            String caption = sa[j].toString();
            out.prop("", caption);
          }
          else
          {
            String value = sa[j].toString();
            out.prop("", value);
          }
        }
      }
      out.endProps();
    }

    @Override
    public String getTitle()
    {
      return "closed";
    }
  }
  
  /**
   * Each visit toggles a background thread that prints all open entries to standard output every
   * ten seconds.
   */
  public class StandardOutStarter extends SpyDir
  {
    /**
     * Volatile because the printer thread reads this flag while a request thread clears it.
     */
    private volatile boolean running = true;
    
    public StandardOutStarter()
    {
    }
    @Override
    public void write(SpyWriter out)
    {
      if (standardOutPrinter == null)
      {
        out.startProps();
        out.prop("Started...", "<a href='..'>Return to Schedule Manager</a>");
        out.endProps();
      
        // Snapshots stacks under the lock after each sleep. An interrupt during the sleep ends the
        // loop; any other exception is printed and the loop continues.
        standardOutPrinter = new Thread(() -> {
          running = true;
          while(running)
          {
            try
            {
              Thread.sleep(10000);
              
              Collection<TimedStackTrace> stacks = ScheduleSpyManager.this.stacks.values();
              Set<String> keys = ScheduleSpyManager.this.stacks.keySet();
              Object[] stackArray;
              Object[] keysArray;
              synchronized (ScheduleSpyManager.this)
              {
                stackArray = stacks.toArray();
                keysArray = keys.toArray();
              }
              
              if (stackArray.length > 0)
                System.out.println("***********OPEN RUNNABLES FOR SCHEDULE MANAGER****************");
              
              for (int i = stackArray.length - 1; i >= 0; i--)
              {
                
                TimedStackTrace s = (TimedStackTrace) stackArray[i];
                System.out.println("Path:" + keysArray[i]);
                System.out.println("Time Open:" + s.delta());
                s.openTrace.printStackTrace();        
                System.out.println("*************************************************************");
              }
            }
            catch (InterruptedException e)
            {
              break;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        });
        
        standardOutPrinter.start();
      }
      else
      {
        out.startProps();
        out.prop("Stopped...", "<a href='..'>Return to Schedule Manager</a>");
        out.endProps();
        // Clearing the flag and interrupting wakes a sleeping printer so it exits at once; nulling
        // the field lets the next visit start a fresh thread.
        running = false;
        standardOutPrinter.interrupt();
        standardOutPrinter = null;
      }
      
    }

    @Override
    public String getTitle()
    {
      return "standardOutStarter";
    }
  }

  /**
   * Entry page: offers activation while logging is below FINE, otherwise shows counters, the
   * longest runnable, the last daylight-saving fix and every open enqueue trace.
   */
  public class SummaryPage extends SpyDir
  {
    public SummaryPage()
    {
      add("closed", new ClosedSpy());
      add("standardOutStarter", new StandardOutStarter());
    }

    @Override
    public Spy find(String slot)
    {
      // The closed listing only reads data, so it is reachable without a token.
      if (slot.equals("closed"))
      {
        return super.find("closed");
      }
      
      if (SpyWriter.verifyNameAndCsrfToken(slot, "standardOutStarter"))
      {
        return super.find("standardOutStarter");
      }

      // The "fine" link saves and reloads log settings at FINE; until then every recording method
      // returns early and this page shows only the activation link.
      if (SpyWriter.verifyNameAndCsrfToken(slot, "fine"))
      {
        if (!logger.isLoggable(Level.FINE))
        {
          try
          {
            LogSettings ls = new LogSettings();
            ls.setLogLevel("schedule.scheduleManager", Level.FINE);
            LogSettings.reload(ls.getRawProperties());
          }
          catch (Exception e)
          {
            e.printStackTrace();
            return new MessageSpy("Cannot set the log level:" + e.toString());
          }
        }
        return new MessageSpy("Schedule Manager is now active");
      }
      // Any other name, such as a numbered acknowledge child, must carry a valid token.
      String s = SpyWriter.getNameWithoutCsrfToken(slot);
      if (SpyWriter.verifyNameAndCsrfToken(slot, s))
        return super.find(s);
      return null;
    }

    @Override
    public void write(SpyWriter out) throws Exception
    {
      BFacets.make("showMilliseconds", true);
      out.startProps();
      
      if (!logger.isLoggable(Level.FINE))
      {
        out.prop("Schedule Manager Not Active", "<a href='spy:/sysManagers/"
                   + "scheduleManager/" +SpyWriter.addCsrfToken("fine") + "'>Click here to save the schedule.scheduleManager Log Level as 'fine' </a>");
        out.endProps();
        return;
      }
      
      if (standardOutPrinter != null)
        out.prop("Standard Out Printer", "Running <a href='" + out.href(SpyWriter.addCsrfToken("standardOutStarter")) + "'>Stop</a>");
      else
        out.prop("Standard Out Printer", "<a href='" + out.href(SpyWriter.addCsrfToken("standardOutStarter")) + "'>Start</a>");
      
      // Example: five matched enqueues and three dequeues leave count 2 and totalCount 5, showing
      // 3 finished.
      out.prop("Finished Queue Count", "" + (totalCount - count));
      out.prop("Recently Dequeued Stack Traces", "<a href='closed'>View</a>");
      out.prop("Current Queue Size", "" + count);
      // A longest runnable with a zero-millisecond delta is not shown.
      if (greatest != null && greatest.delta().getMillis() > 0)
      {
        out.prop("Longest Runnable", getId(greatest.runnable));
        out.prop("Longest Runnable Time", greatest.delta());
      }
      if (dstFixTime != null)
      {
        out.prop("Last Day Light Saving Time Fix Time", dstFixTime);
        out.prop("Last Day Light Saving Time Fix Info", dstFixInfo);
      }
      
      Collection<TimedStackTrace> stacks = ScheduleSpyManager.this.stacks.values();
      Set<String> keys = ScheduleSpyManager.this.stacks.keySet();
      Object[] stackArray;
      Object[] keysArray;
      synchronized (ScheduleSpyManager.this)
      {
        stackArray = stacks.toArray();
        keysArray = keys.toArray();
      }
      
      // Acknowledging removes an entry from stacks but not from count, so the difference counts
      // acknowledged runnables still queued: count 4 with 3 keys shows 1.
      if (count != keysArray.length)
        out.prop("Acknowledged Enqueue Count", "" + (count - keysArray.length));
      
      for (int i = stackArray.length - 1; i >= 0; i--)
      {
        RemoveSpy rs = new RemoveSpy(keysArray[i], "" + i, ScheduleSpyManager.this.stacks);
        add("" + i, rs);
        out.prop("Enqueued " + i, "<a href='" + out.href(SpyWriter.addCsrfToken("" + i)) + "'>Acknowledge</a>");
        out.prop("Path", "" + keysArray[i]);
        TimedStackTrace s = (TimedStackTrace) stackArray[i];
        out.prop("Open Time ", s.delta());
        // Entries in stacks always come from enqueueSpy, which sets the open trace.
        Exception e = s.openTrace;
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String[] sa = TextUtil.split(result.toString(), '\n');
        for (int j = 0; j < sa.length; ++j)
        {
          if (j == 0)
          {
            String caption = sa[j].toString();
            out.prop("", caption);
          }
          else
          {
            String value = sa[j].toString();
            out.prop("", value);
          }
        }
      }

      out.endProps();
    }
  }

  /**
   * One-line result page with a link back to the summary.
   */
  private final static class MessageSpy extends SpyDir
  {
    String message;
    private MessageSpy(String message)
    {
      this.message = message;
    }

    @Override
    public void write(SpyWriter out) throws Exception
    {
      out.startProps();
      out.prop(message, "<a href='..'>Return to Schedule Manager</a>");
      out.endProps();
    }
  }

  /**
   * delta measures from enqueue to dequeue, or to now while the entry is still open.
   */
  public static class TimedStackTrace
  {
    BAbsTime openTime;
    BAbsTime closeTime;
    Exception openTrace;
    Exception closeTrace;
    Runnable runnable;

    TimedStackTrace(Exception trace, Runnable r)
    {
      openTime = BAbsTime.now();
      openTrace = trace;
      runnable = r;
    }

    void setClose(Exception trace)
    {
      closeTime = BAbsTime.now();
      closeTrace = trace;
    }

    BRelTime delta()
    {
      if (closeTime != null)
        return openTime.delta(closeTime);
      return openTime.delta(BAbsTime.now());
    }
  }
  // //////////////////////////////////////////////////////////////////////////
  // Private Data
  // //////////////////////////////////////////////////////////////////////////
  private static Logger logger = Logger.getLogger("schedule.scheduleManager");
  private final HashMap stacks = new HashMap();
  private long count = 0;
  private long totalCount = 0;
  /**
   * Serves as both the initial capacity and the eviction bound; removeEldestEntry runs after each
   * put, so closedStacks never holds more than ten entries.
   */
  private final int CLOSED_MAX_ENTRIES = 10;
  private final LinkedHashMap closedStacks = new LinkedHashMap(CLOSED_MAX_ENTRIES)
  {
    private static final long serialVersionUID = 3732799373098068020L;

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest)
    {
      return size() > CLOSED_MAX_ENTRIES;
    }
  };
  /**
   * Longest-queued closed trace seen; acknowledging it does not clear this field.
   */
  private TimedStackTrace greatest;
  private BAbsTime dstFixTime;
  private String dstFixInfo;
  /**
   * Null while no printer thread runs; the summary page reads it to choose between Start and Stop.
   */
  private Thread standardOutPrinter;
  
  

}
