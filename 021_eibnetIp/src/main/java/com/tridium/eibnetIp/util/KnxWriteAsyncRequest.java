/*
 * A single pending write of a status value to a KNX proxy extension, meant to be posted to a
 * coalescing worker queue. Its coalesce key is the request itself, and two requests are equal when
 * they refer to the same proxy extension object. As a result, a queued write can be merged with a
 * later one for the same extension.
 */
package com.tridium.eibnetIp.util;

import com.tridium.eibnetIp.point.BKnxProxyExt;

import javax.baja.status.BStatusValue;
import javax.baja.util.ICoalesceable;

/**
 * Runnable asynchronous request instance.
 * When you need to write, we create the request,
 * then post it to the worker.  It will be
 * executed asynchronously.
 * 
 */
public class KnxWriteAsyncRequest
  implements Runnable, ICoalesceable
{
  protected int hashCode;
  protected BKnxProxyExt proxyExt;
  protected BStatusValue out;

  /**
   * Constructor with proxyExt and value.
   */
  public KnxWriteAsyncRequest(BKnxProxyExt proxyExt, BStatusValue out)
  {
    // The hash is taken from proxyExt, so requests that equals treats as the same also hash the
    // same.
    this.hashCode = proxyExt.hashCode();
    this.proxyExt = proxyExt;
    this.out = out;
  }

////////////////////////////////////////////////////////////////
// Runnable
////////////////////////////////////////////////////////////////
  public void run()
  {
    try
    {
      if (proxyExt != null)
      {
        proxyExt.doWrite(out);
      }
    }
    catch (Throwable t)
    {
      // A failure is reported to the extension before ThreadDeath is rethrown, so stopping the
      // thread still works.
      proxyExt.writeFail(t.toString());      
      if (t instanceof ThreadDeath ) throw (ThreadDeath)t;
    }
  }  

////////////////////////////////////////////////////////////////
// ICoalesceable
////////////////////////////////////////////////////////////////
  public int hashCode()
  {
    return hashCode;
  }

  public boolean equals(Object object)
  {
    if (object instanceof KnxWriteAsyncRequest)
    {
      KnxWriteAsyncRequest o = (KnxWriteAsyncRequest)object;
      return this.proxyExt == o.proxyExt;
    }
    return false;
  }
  
  public Object getCoalesceKey()
  {
    return this;
  }
  
  public ICoalesceable coalesce(ICoalesceable c)
  {
    // Returns the request it is given instead of this one.
    return c;
  }

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////
  public String toString()
  {
    return "KnxWriteAsyncRequest (proxyExt=" + proxyExt +
      ", writeValue=" + out + ")";
  }
}
