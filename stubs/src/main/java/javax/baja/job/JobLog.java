// Stand-in for the host framework: the messages a job logs while it runs.
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;

public class JobLog
{
  public synchronized void message(String msg) { items.add(msg); }
  public synchronized String[] getItems() { return items.toArray(new String[0]); }

  private final List<String> items = new ArrayList<>();
}
