// Stand-in for the host framework: a widget of the UI toolkit; it holds its state and child widgets and does not paint.
package javax.baja.ui;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
  /** What this widget shows, one line. */
  protected String describe() { return getType().getTypeName(); }

  /** What this widget and the widgets in it hold, one line each, indented by depth. */
  public String dump()
  {
    StringBuilder s = new StringBuilder();
    dump(s, "");
    return s.toString();
  }

  private void dump(StringBuilder s, String indent)
  {
    s.append(indent).append(describe()).append('\n');
    for (BWidget w : getChildren(BWidget.class)) w.dump(s, indent + "  ");
  }

  public static final javax.baja.sys.Topic focusEvent = newTopic(0, null);
  public static final javax.baja.sys.Topic keyEvent = newTopic(0, null);
  public static final javax.baja.sys.Topic mouseEvent = newTopic(0, null);
  public void fireFocusEvent(javax.baja.ui.event.BFocusEvent e) { fire(focusEvent, e); }
  public void fireKeyEvent(javax.baja.ui.event.BKeyEvent e) { fire(keyEvent, e); }
  public void fireMouseEvent(javax.baja.ui.event.BMouseEvent e) { fire(mouseEvent, e); }
  public void relayout() {}

  // Added for the EDE editors (006): a widget the user can use or not.
  public void setEnabled(boolean enabled) { this.enabledState = enabled; }
  public boolean isEnabled() { return enabledState; }
  private boolean enabledState = true;
  /** Each time the source fires the topic, this widget's action runs. */
  public void linkTo(javax.baja.sys.BComponent source, javax.baja.sys.Topic topic, javax.baja.sys.Action action)
  {
    new javax.baja.sys.Subscriber()
    {
      public void event(javax.baja.sys.BComponentEvent e)
      {
        if (e.getId() == javax.baja.sys.BComponentEvent.TOPIC_FIRED && topic.getName().equals(e.getSlotName())) invoke(action, null, null);
      }
    }.subscribe(source);
  }

  /** A link of a widget works where the workbench shows it, with no station running it: each firing of the source's topic invokes the action with the event (040). */
  public void linkTo(String name, javax.baja.sys.BComponent source, javax.baja.sys.Slot sourceSlot, javax.baja.sys.Slot targetSlot)
  {
    new javax.baja.sys.Subscriber()
    {
      public void event(javax.baja.sys.BComponentEvent e)
      {
        if (e.getId() == javax.baja.sys.BComponentEvent.TOPIC_FIRED && e.getSlot() == sourceSlot && targetSlot instanceof javax.baja.sys.Action)
          invoke((javax.baja.sys.Action)targetSlot, e.getValue(), null);
      }
    }.subscribe(source);
  }

  public void repaint() {}
  public void computePreferredSize() {}
  public void doLayout(BWidget[] kids) {}
  public void paint(javax.baja.gx.Graphics g) {}
  public void setPreferredSize(double width, double height) { this.width = width; this.height = height; }
  public double getWidth() { return width; }
  public double getHeight() { return height; }
  public void mousePressed(javax.baja.ui.event.BMouseEvent event) {}
  public void mouseDragged(javax.baja.ui.event.BMouseEvent event) {}
  private double width, height;

  public double getPreferredWidth() { return getWidth(); }

  // Added for the platform daemon views (040): the shell that shows the widget, and a busy state.
  public javax.baja.workbench.BWbShell getShell()
  {
    for (javax.baja.sys.BComplex w = this; w != null; w = w.getParent())
    {
      javax.baja.workbench.BWbShell shell = w instanceof BWidget ? javax.baja.workbench.BWbShell.getWbShell((BWidget)w) : null;
      if (shell != null) return shell;
    }
    return null;
  }
  public void enterBusy() { ++busyCount; }
  public void exitBusy() { if (busyCount > 0) --busyCount; }
  /** Whether an enterBusy is not yet ended by its exitBusy. */
  protected boolean isBusy() { return busyCount > 0; }
  private int busyCount;
}
