// Stand-in for the host framework: executors on daemon threads.
package javax.baja.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtil
{
  private ExecutorUtil() {}

  /** One worker thread named {@code name}, ended after {@code keepAlive} idle. */
  public static ExecutorService newSingleThreadBackgroundExecutor(String name, long keepAlive, TimeUnit unit)
  {
    ThreadPoolExecutor ex = new ThreadPoolExecutor(1, 1, keepAlive, unit, new LinkedBlockingQueue<>(), r -> {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      return t;
    });
    ex.allowCoreThreadTimeOut(true);
    return ex;
  }
}
