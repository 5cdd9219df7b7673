// Stand-in for the host framework: a value made of named slots (frozen ones declared as static
// fields of its class, and dynamic ones added at run time).
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.naming.SlotPath;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BComplex extends BValue
{
////////////////////////////////////////////////////////////////
// Slot declaration
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets); }
  protected static Property newProperty(int flags, BValue def) { return newProperty(flags, def, null); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, float def, BFacets facets) { return newProperty(flags, BFloat.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Action newAction(int flags, BValue param, BFacets facets) { return new Action(flags, param, null, facets); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null, null, facets); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, null, facets); }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  /** The frozen slots of a class: its static Property, Action and Topic fields, supers first (a slot shared with another class counts in each). */
  static List<Slot> frozenSlots(Class<?> cls)
  {
    List<Slot> cached = FROZEN.get(cls);
    if (cached != null) return cached;
    List<Slot> list = new ArrayList<>();
    boolean complete = true;
    if (cls.getSuperclass() != null && BComplex.class.isAssignableFrom(cls.getSuperclass()))
      list.addAll(frozenSlots(cls.getSuperclass()));
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot)f.get(null);
        if (s == null) { complete = false; continue; }
        synchronized (s)
        {
          if (s.name == null) { s.name = f.getName(); s.frozen = true; s.declaringClass = cls; }
        }
        if (s.declaringClass == cls || !list.contains(s)) list.add(s);
      }
      catch (ReflectiveOperationException | RuntimeException e) { complete = false; }
    }
    if (complete) FROZEN.put(cls, list);
    return list;
  }

  final LinkedHashMap<String, Entry> slots()
  {
    if (slots == null)
    {
      LinkedHashMap<String, Entry> m = new LinkedHashMap<>();
      for (Slot s : frozenSlots(getClass()))
      {
        Entry e = new Entry(s);
        if (s instanceof Property)
        {
          BValue def = ((Property)s).defaultValue;
          e.value = def == null ? null : def instanceof BComplex ? def.newCopy() : def;
          if (e.value instanceof BComplex) ((BComplex)e.value).parented(this, (Property)s);
        }
        m.put(s.name, e);
      }
      slots = m;
    }
    return slots;
  }

  public Slot getSlot(String name) { Entry e = slots().get(name); return e == null ? null : e.slot; }
  public Property getProperty(String name) { Slot s = getSlot(name); return s instanceof Property ? (Property)s : null; }
  public Action getAction(String name) { Slot s = getSlot(name); return s instanceof Action ? (Action)s : null; }
  public Topic getTopic(String name) { Slot s = getSlot(name); return s instanceof Topic ? (Topic)s : null; }

  public Slot[] getSlotsArray() { List<Slot> l = new ArrayList<>(); for (Entry e : slots().values()) l.add(e.slot); return l.toArray(new Slot[0]); }
  public Property[] getPropertiesArray() { return select(Property.class, null); }
  public Property[] getFrozenPropertiesArray() { return select(Property.class, Boolean.TRUE); }
  public Property[] getDynamicPropertiesArray() { return select(Property.class, Boolean.FALSE); }
  public Action[] getActionsArray() { return select(Action.class, null); }
  public Topic[] getTopicsArray() { return select(Topic.class, null); }
  public SlotCursor<Slot> getSlots() { return new SlotCursor.Of<>(this, getSlotsArray()); }
  public SlotCursor<Property> getProperties() { return new SlotCursor.Of<>(this, getPropertiesArray()); }

  @SuppressWarnings("unchecked")
  private <T extends Slot> T[] select(Class<T> kind, Boolean frozen)
  {
    List<T> l = new ArrayList<>();
    for (Entry e : slots().values())
      if (kind.isInstance(e.slot) && (frozen == null || e.slot.frozen == frozen)) l.add((T)e.slot);
    return l.toArray((T[])java.lang.reflect.Array.newInstance(kind, l.size()));
  }

  public int getFlags(Slot slot) { Entry e = entry(slot); return e.flags; }
  public void setFlags(Slot slot, int flags) { setFlags(slot, flags, null); }
  /**
   * This stub only stores the new flags: it ignores the context and fires no flags-changed event,
   * unlike the framework, which reports the change to the subscribers of a running component.
   */
  public void setFlags(Slot slot, int flags, Context cx) { entry(slot).flags = flags; }
  public BFacets getSlotFacets(Slot slot) { Entry e = entry(slot); return e.facets; }

  public String getDisplayName(Slot slot, Context cx)
  {
    String name = slot.getName();
    return javax.baja.util.Lexicon.make(getType().getModule().getModuleName(), cx).get(name, SlotPath.unescape(name));
  }

  final Entry entry(Slot slot)
  {
    Entry e = slots().get(slot.getName());
    if (e == null || (slot.frozen && e.slot != slot)) throw new NoSuchSlotException(slot.getName());
    return e;
  }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public BValue get(Property prop) { return entry(prop).value; }
  public BValue get(String name) { Entry e = slots().get(name); return e == null ? null : e.value; }

  public void set(Property prop, BValue value) { set(prop, value, null); }
  public void set(String name, BValue value) { Property p = getProperty(name); if (p == null) throw new NoSuchSlotException(name); set(p, value, null); }

  public void set(Property prop, BValue value, Context cx)
  {
    Entry e = entry(prop);
    if (value == null) throw new NullPointerException("value of " + prop.getName());
    if (e.value instanceof BComplex) ((BComplex)e.value).parented(null, null);
    if (value instanceof BComplex)
    {
      BComplex c = (BComplex)value;
      if (c.parent != null && c.parent != this) throw new IllegalStateException("Value already parented: " + prop.getName());
      c.parented(this, prop);
    }
    e.value = value;
    if (value instanceof BComponent && isRunningTree()) ((BComponent)value).start();
    propertyChanged(prop, cx);
  }

  void propertyChanged(Property prop, Context cx)
  {
    BComponent c = getComponentOwner();
    if (c == null || !c.isRunning()) return;
    Property p = c == this ? prop : getPropertyFromOwner(c);
    c.changed(p, cx);
    c.fireEvent(BComponentEvent.PROPERTY_CHANGED, p, cx);
  }

  private Property getPropertyFromOwner(BComponent owner)
  {
    BComplex x = this;
    while (x.parent != owner) x = x.parent;
    return x.propInParent;
  }

  private boolean isRunningTree() { BComponent c = getComponentOwner(); return c != null && c.isRunning(); }

  /** The nearest component holding this complex, itself if it is one. */
  BComponent getComponentOwner()
  {
    BComplex x = this;
    while (x != null && !(x instanceof BComponent)) x = x.parent;
    return (BComponent)x;
  }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BNumber)get(p)).getInt(); }
  public long getLong(Property p) { return ((BNumber)get(p)).getLong(); }
  public float getFloat(Property p) { return ((BNumber)get(p)).getFloat(); }
  public double getDouble(Property p) { return ((BNumber)get(p)).getDouble(); }
  /**
   * This stub returns the text of any value the property holds, unlike the framework, where the
   * property must hold a BString or the cast fails.
   */
  public String getString(Property p) { return get(p).toString(); }
  public void setBoolean(Property p, boolean v) { set(p, BBoolean.make(v), null); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v) { set(p, BInteger.make(v), null); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v) { set(p, BLong.make(v), null); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setFloat(Property p, float v) { set(p, BFloat.make(v), null); }
  public void setFloat(Property p, float v, Context cx) { set(p, BFloat.make(v), cx); }
  public void setDouble(Property p, double v) { set(p, BDouble.make(v), null); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v) { set(p, BString.make(v), null); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  void parented(BComplex parent, Property prop) { this.parent = parent; this.propInParent = prop; }

  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return propInParent; }
  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public SlotPath getSlotPath()
  {
    if (parent == null) return this instanceof BComponent && ((BComponent)this).isMounted() ? new SlotPath("/") : null;
    SlotPath p = parent.getSlotPath();
    if (p == null) return null;
    String body = p.getBody();
    return new SlotPath((body.endsWith("/") ? body : body + "/") + getName());
  }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public BValue newCopy(boolean exact)
  {
    BComplex copy = (BComplex)getType().getInstance();
    for (Entry e : slots().values())
    {
      if (!(e.slot instanceof Property) || e.value == null) continue;
      BValue v = e.value.newCopy(exact);
      if (e.slot.frozen) copy.set((Property)e.slot, v, Context.copying);
      else if (copy instanceof BComponent) ((BComponent)copy).add(e.slot.name, v, e.flags, e.facets, Context.copying);
      copy.entry(copy.getSlot(e.slot.name)).flags = e.flags;
    }
    return copy;
  }

  public boolean equivalent(Object o)
  {
    if (!(o instanceof BComplex) || ((BComplex)o).getType() != getType()) return false;
    BComplex x = (BComplex)o;
    Property[] a = getPropertiesArray(), b = x.getPropertiesArray();
    if (a.length != b.length) return false;
    for (int i = 0; i < a.length; ++i)
    {
      if (!a[i].getName().equals(b[i].getName())) return false;
      BValue va = get(a[i]), vb = x.get(b[i]);
      if (va == null ? vb != null : !va.equivalent(vb)) return false;
    }
    return true;
  }

  public String toString(Context cx) { return getType().toString(); }

  static final class Entry
  {
    Entry(Slot slot) { this.slot = slot; this.flags = slot.flags; this.facets = slot.facets; }
    final Slot slot;
    BValue value;
    int flags;
    BFacets facets;
  }

  private static final Map<Class<?>, List<Slot>> FROZEN = new ConcurrentHashMap<>();

  LinkedHashMap<String, Entry> slots;
  BComplex parent;
  Property propInParent;

  /** Sets each frozen property of this complex to a copy of the other's value (platform module). */
  public void copyFrom(BComplex from)
  {
    for (Property p : from.getFrozenPropertiesArray())
      if (getSlot(p.getName()) == p) { BValue v = from.get(p); set(p, v == null ? null : v.newCopy(), Context.copying); }
  }

  public String getDisplayName(Context cx) { return parent == null ? getType().getDisplayName(cx) : parent.getDisplayName(propInParent, cx); }

  /** As the host does: the text of toString(Context) with no context. */
  public String toString() { return toString(null); }
  /** The nearest ancestor that is a component. */
  public BComponent getParentComponent() { return getParent() == null ? null : getParent().getComponentOwner(); }
}
