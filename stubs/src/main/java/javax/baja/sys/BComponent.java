// Stand-in for the host framework: the component of a station tree, with dynamic slots, a life
// cycle (started/stopped/changed/added/removed), actions run by doXxx methods and fired topics.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;

public class BComponent extends BComplex implements javax.baja.tag.Entity, javax.baja.security.BIProtected, javax.baja.category.BICategorizable, javax.baja.nav.BINavNode
{
  public BComponent() {}

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }
  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }
  public Property add(String name, BValue value, Context cx) { return add(name, value, 0, null, cx); }
  public Property add(String name, BValue value, int flags, Context cx) { return add(name, value, flags, null, cx); }

  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (name == null) name = value.getType().getTypeName() + "?";
    if (name.endsWith("?"))
    {
      String base = name.substring(0, name.length() - 1);
      name = base;
      for (int i = 1; slots().containsKey(name); ++i) name = base + i;
    }
    if (slots().containsKey(name)) throw new IllegalArgumentException("Duplicate name: " + name);
    if (!SlotPath.isValidName(name)) throw new IllegalArgumentException("Illegal name: " + name);
    if (value instanceof BComponent && !(isChildLegal((BComponent)value) && ((BComponent)value).isParentLegal(this)))
      throw new IllegalArgumentException("Illegal child: " + value.getType() + " in " + getType());
    Property prop = new Property(flags, value, facets);
    prop.name = name;
    Entry e = new Entry(prop);
    slots().put(name, e);
    if (value instanceof BComplex)
    {
      BComplex c = (BComplex)value;
      if (c.parent != null) { slots().remove(name); throw new IllegalStateException("Value already parented: " + name); }
      c.parented(this, prop);
    }
    e.value = value;
    if (running)
    {
      if (value instanceof BComponent) ((BComponent)value).start();
      added(prop, cx);
      fireEvent(BComponentEvent.PROPERTY_ADDED, prop, cx);
    }
    return prop;
  }

  public void remove(Property prop) { remove(prop, null); }
  public void remove(String name) { Property p = getProperty(name); if (p == null) throw new NoSuchSlotException(name); remove(p, null); }
  public void remove(BComplex child) { remove(child.getPropertyInParent(), null); }

  public void remove(Property prop, Context cx)
  {
    if (prop.isFrozen()) throw new IllegalArgumentException("Cannot remove frozen slot " + prop.getName());
    Entry e = entry(prop);
    slots().remove(prop.getName());
    if (e.value instanceof BComponent) ((BComponent)e.value).stop();
    if (e.value instanceof BComplex) ((BComplex)e.value).parented(null, null);
    if (running)
    {
      removed(prop, e.value, cx);
      fireEvent(BComponentEvent.PROPERTY_REMOVED, prop, e.value, cx);
    }
  }

  public void rename(Property prop, String newName) { rename(prop, newName, null); }

  public void rename(Property prop, String newName, Context cx)
  {
    if (prop.isFrozen()) throw new IllegalArgumentException("Cannot rename frozen slot " + prop.getName());
    if (slots().containsKey(newName)) throw new IllegalArgumentException("Duplicate name: " + newName);
    java.util.LinkedHashMap<String, Entry> m = new java.util.LinkedHashMap<>();
    String old = prop.getName();
    for (java.util.Map.Entry<String, Entry> x : slots().entrySet())
      m.put(x.getKey().equals(old) ? newName : x.getKey(), x.getValue());
    prop.name = newName;
    slots = m;
    if (running) renamed(prop, old, cx);
  }

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    for (Entry e : slots().values())
      if (e.slot instanceof Property && cls.isInstance(e.value)) l.add((T)e.value);
    return l.toArray((T[])java.lang.reflect.Array.newInstance(cls, l.size()));
  }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public boolean isRunning() { return running; }

  /** Marks this component as the root of a station space. */
  public void mount() { mounted = true; }
  public boolean isMounted() { return mounted || (getParentComponent() != null && getParentComponent().isMounted()); }

  /** Starts this component and then its child components. */
  public void start()
  {
    if (running) return;
    running = true;
    if (this instanceof BIService) Sys.register((BIService)this);
    try
    {
      if (this instanceof BIService) ((BIService)this).serviceStarted();
      started();
    }
    catch (Exception e) { Sys.log.warning("started failed: " + getSlotPath() + ": " + e); }
    for (BComponent c : getChildComponents()) c.start();
    try { descendantsStarted(); } catch (Exception e) { Sys.log.warning("descendantsStarted failed: " + getSlotPath() + ": " + e); }
  }

  /** Stops the child components and then this component. */
  public void stop()
  {
    if (!running) return;
    try { descendantsStopped(); } catch (Exception e) { Sys.log.warning("descendantsStopped failed: " + getSlotPath() + ": " + e); }
    for (BComponent c : getChildComponents()) c.stop();
    running = false;
    if (this instanceof BIService) Sys.unregister((BIService)this);
    try
    {
      if (this instanceof BIService) ((BIService)this).serviceStopped();
      stopped();
    }
    catch (Exception e) { Sys.log.warning("stopped failed: " + getSlotPath() + ": " + e); }
  }

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void stationStarted() throws Exception {}
  public void changed(Property p, Context cx) {}
  public void added(Property p, Context cx) {}
  public void removed(Property p, BValue oldValue, Context cx) {}
  public void renamed(Property p, String oldName, Context cx) {}

  public boolean isParentLegal(BComponent parent) { return true; }
  public boolean isChildLegal(BComponent child) { return true; }

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue arg) { return invoke(action, arg, null); }

  /** Runs the action now, or, when it is async, posts it to this component and returns null at once. */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    entry(action);
    if ((action.flags & Flags.ASYNC) == 0) return runAction(action, arg, cx);
    post(action, arg, cx);
    return null;
  }

  /** Runs the action's doXxx method on this component, with the argument and context it takes. */
  public BValue runAction(Action action, BValue arg, Context cx)
  {
    if (arg == null && action.parameterDefault != null) arg = action.parameterDefault.newCopy();
    String name = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    Method m = findDoMethod(name);
    if (m == null) throw new NoSuchSlotException("No method " + name + " on " + getType());
    Class<?>[] p = m.getParameterTypes();
    Object[] args = new Object[p.length];
    for (int i = 0; i < p.length; ++i) args[i] = Context.class.isAssignableFrom(p[i]) ? cx : arg;
    try
    {
      m.setAccessible(true);
      Object r = m.invoke(this, args);
      if (r instanceof BValue || r == null) return (BValue)r;
      if (r instanceof Boolean) return BBoolean.make((Boolean)r);
      if (r instanceof Integer) return BInteger.make((Integer)r);
      if (r instanceof Double) return BDouble.make((Double)r);
      return BString.make(r.toString());
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      throw new BajaRuntimeException(t.getMessage(), t);
    }
    catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
  }

  private Method findDoMethod(String name)
  {
    Method best = null;
    for (Class<?> c = getClass(); c != null && best == null; c = c.getSuperclass())
      for (Method m : c.getDeclaredMethods())
        if (m.getName().equals(name) && (best == null || m.getParameterCount() > best.getParameterCount())) best = m;
    return best;
  }

  public void fire(Topic topic, BValue event) { fire(topic, event, null); }

  public void fire(Topic topic, BValue event, Context cx)
  {
    entry(topic);
    fireEvent(BComponentEvent.TOPIC_FIRED, topic, event, cx);
  }

  void fireEvent(int id, Slot slot, Context cx) { fireEvent(id, slot, slot instanceof Property ? get((Property)slot) : null, cx); }

  void fireEvent(int id, Slot slot, BValue value, Context cx)
  {
    if (subscribers.isEmpty()) return;
    BComponentEvent event = new BComponentEvent(id, this, slot, value, cx);
    for (Subscriber s : subscribers) s.event(event);
  }

  final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

////////////////////////////////////////////////////////////////
// Naming
////////////////////////////////////////////////////////////////

  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public BOrd getOrdInSession() { SlotPath p = getSlotPath(); return p == null ? BOrd.NULL : BOrd.make(p.toString()); }
  public BOrd getAbsoluteOrd() { SlotPath p = getSlotPath(); return p == null ? BOrd.NULL : BOrd.make("station:|" + p); }
  public String getNavName() { return getName(); }

  public String getDisplayName(Context cx)
  {
    BComplex p = getParent();
    return p == null ? getType().getDisplayName(cx) : p.getDisplayName(getPropertyInParent(), cx);
  }

  /** A short subscription: a running component hears subscribed(), as a lease starts. */
  public void lease() { if (running) subscribed(); }
  public void lease(int depth) { lease(); }

  private volatile boolean running;
  private boolean mounted;

  // Added for the platform module.
  public javax.baja.util.Lexicon getLexicon() { return javax.baja.util.Lexicon.make(getType().getModule().getModuleName()); }
  public void subscribed() {}
  public void unsubscribed() {}
  public String getNavDescription(Context cx) { return getType().getDisplayName(cx); }
  public boolean hasNavChildren() { return getChildComponents().length > 0; }
  public void spy(javax.baja.spy.SpyWriter out) throws Exception { for (Property p : getPropertiesArray()) out.tr(p.getName(), get(p)); }
  /** Framework calls (fw); no id is handled by the stand-in. */
  public Object fw(int id, Object a, Object b, Object c, Object d) { return null; }
  public void removeAll() { for (Property p : getDynamicPropertiesArray()) remove(p); }
  /** Drops the handles of this component and its children; new ones are given when asked. */
  public void clearHandles() { handle = 0; for (BComponent k : getChildComponents()) k.clearHandles(); }

  /** Slots are always loaded in the stand-in. */
  public BComponent loadSlots() { return this; }

////////////////////////////////////////////////////////////////
// Tags and relations
////////////////////////////////////////////////////////////////

  /** The direct tags, and those the station's tag dictionaries imply. */
  public javax.baja.tag.Tags tags() { return javax.baja.tagdictionary.BTagDictionaryService.tagsOf(this); }
  public javax.baja.tag.Relations relations() { return javax.baja.tagdictionary.BTagDictionaryService.relationsOf(this); }
  public BRelation[] getComponentRelations() { return getChildren(BRelation.class); }

  public BOrd getHandleOrd()
  {
    if (handle == 0) handle = HANDLES.incrementAndGet();
    return BOrd.make("h:" + Integer.toHexString(handle));
  }

  /** Puts the dynamic properties in the given order. */
  public void reorder(Property[] order)
  {
    java.util.LinkedHashMap<String, Entry> m = new java.util.LinkedHashMap<>();
    for (java.util.Map.Entry<String, Entry> x : slots().entrySet()) if (x.getValue().slot.frozen) m.put(x.getKey(), x.getValue());
    for (Property p : order) m.put(p.getName(), entry(p));
    for (java.util.Map.Entry<String, Entry> x : slots().entrySet()) m.putIfAbsent(x.getKey(), x.getValue());
    slots = m;
  }

  private static final java.util.concurrent.atomic.AtomicInteger HANDLES = new java.util.concurrent.atomic.AtomicInteger();
  private int handle;

  public static final Type TYPE = Sys.loadType(BComponent.class);

  /** The links (BLink children) that feed the slot. */
  public BLink[] getLinks(Slot slot)
  {
    List<BLink> l = new ArrayList<>();
    for (BLink k : getChildren(BLink.class)) if (k.getTargetSlotName().equals(slot.getName())) l.add(k);
    return l.toArray(new BLink[0]);
  }
  public javax.baja.space.BComponentSpace getComponentSpace() { return isMounted() ? javax.baja.space.BComponentSpace.STATION : null; }
  public String toPathString() { SlotPath p = getSlotPath(); return p == null ? null : p.getBody(); }
  /** The check of a change of the property, or null when there is none. */
  public IPropertyValidator getPropertyValidator(Property prop, Context cx) { return getPropertyValidator(new Property[] { prop }, cx); }
  public IPropertyValidator getPropertyValidator(Property[] props, Context cx) { return null; }

  /** The permissions of the context's user on this component; all of them with no user (the station itself). */
  public javax.baja.security.BPermissions getPermissions(Context cx)
  {
    javax.baja.user.BUser u = cx == null ? null : cx.getUser();
    return u == null ? javax.baja.security.BPermissions.all : u.getPermissionsFor(this);
  }

  /** Called when this component and all its descendants have started. */
  public void descendantsStarted() throws Exception {}
  /** Called before the descendants of this component stop. */
  public void descendantsStopped() throws Exception {}
  /** Leases each of the components to the depth. */
  public static void lease(BComponent[] components, int depth, long millis) { for (BComponent c : components) c.lease(depth); }
  /** Runs the action later, on a thread of its own (async actions are posted). */
  public javax.baja.util.IFuture post(Action action, BValue arg, Context cx)
  {
    Thread t = new Thread(() -> runAction(action, arg, cx), getName() + ":" + action.getName());
    t.setDaemon(true);
    t.start();
    return null;
  }
  /** Adds a link of that name: each firing of the source's topic invokes this component's action with the event. */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    BLink link = new BLink();
    link.setString(BLink.sourceSlotName, sourceSlot.getName());
    link.setString(BLink.targetSlotName, targetSlot.getName());
    add(name, link);
    new Subscriber() {
      public void event(BComponentEvent e)
      {
        if (getSlot(name) == null) { unsubscribe(source); return; }
        if (e.getSlot() == sourceSlot && targetSlot instanceof Action && isRunning()) invoke((Action)targetSlot, e.getValue(), null);
      }
    }.subscribe(source);
  }
  public int getSlotCount() { return slots().size(); }
  public BOrd getSlotPathOrd() { SlotPath p = getSlotPath(); return p == null ? BOrd.NULL : BOrd.make(p.toString()); }

  /** The categories set on this component (or held in its "categories" slot); NULL inherits the parent's. */
  public javax.baja.category.BCategoryMask getCategoryMask()
  {
    if (!categoryMask.isNull()) return categoryMask;
    BValue m = get("categories");
    return m instanceof javax.baja.category.BCategoryMask ? (javax.baja.category.BCategoryMask)m : categoryMask;
  }
  /** The categories this component has, its own or else its parent's. */
  public javax.baja.category.BCategoryMask getAppliedCategoryMask()
  {
    javax.baja.category.BCategoryMask m = getCategoryMask();
    if (!m.isNull()) return m;
    return getParent() instanceof BComponent ? ((BComponent)getParent()).getAppliedCategoryMask() : m;
  }
  public void setCategoryMask(javax.baja.category.BCategoryMask mask, Context cx) { categoryMask = mask == null ? javax.baja.category.BCategoryMask.NULL : mask; }
  private javax.baja.category.BCategoryMask categoryMask = javax.baja.category.BCategoryMask.NULL;
  /** Links the source's slot to this component's slot. */
  public void linkTo(BComponent source, Slot sourceSlot, Slot targetSlot) { linkTo(null, source, sourceSlot, targetSlot); }

  // Added for the EDE device manager (006): display names of child slots, set by the user.
  public void setDisplayName(Property p, javax.baja.util.BFormat format, Context cx) { displayNames.put(p.getName(), format); }

  public String getDisplayName(Slot slot, Context cx)
  {
    javax.baja.util.BFormat f = displayNames.get(slot.getName());
    return f != null ? f.format(this) : super.getDisplayName(slot, cx);
  }

  public String getTypeDisplayName(Context cx) { return getType().getDisplayName(cx); }

  private final java.util.Map<String, javax.baja.util.BFormat> displayNames = new java.util.concurrent.ConcurrentHashMap<>();

  /** The session the component is reached through; null for this station's own components. */
  public javax.baja.naming.BISession getSession() { return null; }
  /** The space the component is in: the root of its tree (e.g. the station, or a bog space opened offline). */
  public BObject getSpace() { BComponent c = this; while (c.getParentComponent() != null) c = c.getParentComponent(); return c; }

  /** The child of that name, when it is a nav node. */
  public javax.baja.nav.BINavNode getNavChild(String name) { BValue v = get(name); return v instanceof javax.baja.nav.BINavNode ? (javax.baja.nav.BINavNode)v : null; }
}
