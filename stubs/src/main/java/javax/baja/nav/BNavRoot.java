// Stand-in for the host framework: the root of the navigation tree, which hands nav events to listeners.
package javax.baja.nav;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class BNavRoot
{
  public static final BNavRoot INSTANCE = new BNavRoot();

  public void fireNavEvent(NavEvent e) { for (Consumer<NavEvent> l : listeners) l.accept(e); }
  public void addNavListener(Consumer<NavEvent> l) { listeners.add(l); }
  public void removeNavListener(Consumer<NavEvent> l) { listeners.remove(l); }

  private final List<Consumer<NavEvent>> listeners = new CopyOnWriteArrayList<>();
  private BNavRoot() {}
}
