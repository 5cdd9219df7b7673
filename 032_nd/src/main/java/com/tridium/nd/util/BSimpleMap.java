package com.tridium.nd.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSimpleMap is an immutable container of BSimple values.
 * All the careful checking of the entries is performed
 * in the factory methods to guarantee an immutable map.
 */
public final class BSimpleMap extends BSimple
{

  /**
   * Get an instance from a Java map.
   */
  public static BSimpleMap make(Map map)
  {

    // make sure all keys / values are BSimple of a single type
    if (map.size() == 0) return NULL;
    // Types are taken from the first entry, and every later entry must match them exactly. A
    // subtype is rejected. A key or value that is not a BSimple fails the cast with a
    // ClassCastException.
    Type keyType = null, valType = null;
    LinkedHashMap newMap = new LinkedHashMap();
    Iterator it = map.keySet().iterator();
    while (it.hasNext())
    {
      BSimple key = (BSimple) it.next();
      BSimple val = (BSimple) map.get(key);
      if (keyType == null)
      {
        keyType = key.getType();
        valType = val.getType();
      }
      else
      {
        if (!(key.getType().equals(keyType)))
          throw new BajaRuntimeException("SimpleMap keys must " +
            "all be of the same Type!");

        if (!(val.getType().equals(valType)))
          throw new BajaRuntimeException("SimpleMap values must " +
            "all be of the same Type!");
      }
      newMap.put(key, val);
    }
    // Each call builds a new instance and interns it, so equal maps made here can share one
    // instance.
    return (BSimpleMap) new BSimpleMap(newMap).intern();
  }


  /** Make a new instance, by adding an entry to an existing instance  */
  public static BSimpleMap make(BSimpleMap orig, BSimple key, BSimple val)
  {

    // first make sure the key and value are the same type as the original
    // if the original is not null
    if (orig.map.size() > 0)
    {
      // Only the first entry of orig is checked. The factories keep every entry at the same types,
      // so one entry stands for all. If orig is empty, any key and value types are accepted.
      BSimple k = (BSimple) orig.map.keySet().iterator().next();
      BSimple v = (BSimple) orig.map.get(k);
      if (!(k.getType().equals(key.getType())))
        throw new BajaRuntimeException("SimpleMap keys must " +
          "all be of the same Type!");

      if (!(v.getType().equals(val.getType())))
        throw new BajaRuntimeException("SimpleMap values must " +
          "all be of the same Type!");
    }

    // make the new instance
    LinkedHashMap map = (LinkedHashMap) orig.map.clone();
    // If an equal key is already present, its value is replaced and it keeps its original position
    // in the order.
    map.put(key, val);
    return (BSimpleMap) new BSimpleMap(map).intern();
  }

  /** Make a new instance by combining an existing instance with a new instance */
  public static BSimpleMap make(BSimpleMap orig, BSimpleMap other)
  {
    LinkedHashMap map = (LinkedHashMap) orig.map.clone();
    Type keyType = null, valType = null;
    if (map.size() > 0)
    {
      BSimple key = (BSimple) map.keySet().iterator().next();
      keyType = key.getType();
      valType = ((BSimple) map.get(key)).getType();
    }
    BSimple[] otherKeys = other.list();
    for (int i = 0; i < otherKeys.length; i++)
    {
      BSimple otherVal = other.get(otherKeys[i]);
      // Only other's first entry is checked against orig. Other was built by the same factories,
      // so its remaining entries share that entry's types. If orig is empty, no check is made.
      if (i == 0 && keyType != null)
      {
        if (!(otherKeys[i].getType().equals(keyType)))
          throw new BajaRuntimeException("SimpleMap keys must " +
            "all be of the same Type!");

        if (!(otherVal.getType().equals(valType)))
          throw new BajaRuntimeException("SimpleMap values must " +
            "all be of the same Type!");
      }
      // Keys of other that are already in orig take other's value but keep their earlier position.
      map.put(otherKeys[i], otherVal);
    }
    return (BSimpleMap) new BSimpleMap(map).intern();
  }

  /**Make a new instance by removing an entry from an existing instance  */
  public static BSimpleMap remove(BSimpleMap orig, BSimple key)
  {
    LinkedHashMap map = (LinkedHashMap) orig.map.clone();
    // Removing a key that is not present gives a copy equal to orig.
    map.remove(key);
    return (BSimpleMap) new BSimpleMap(map).intern();
  }


////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private BSimpleMap(LinkedHashMap map) { this.map = map; }

  //////////////////////////////////////////////////////////////////
  // BSimpleMap
  //////////////////////////////////////////////////////////////////

  /**
   * Returns an array of BSimple objects that are
   * the keys of the map, in insertion order
   */
  public BSimple[] list() { return (BSimple[]) map.keySet().toArray(new BSimple[map.size()]); }

  /** Get a value from the map */
  public BSimple get(BSimple key) { return (BSimple) map.get(key); }

  /** Return true if this is a null Map */
  public boolean isNull() { return map.size() == 0; }

  /** Return the number of entries in the map */
  public int size() { return map.size(); }

  /**
   * Get a copy of the underlying Map.
   */
  public Map getMap() { return (Map) map.clone(); }


////////////////////////////////////////////////////////////////
// Object API
////////////////////////////////////////////////////////////////

  /** hashCode based on hashCode of encodeString */
  public int hashCode()
  {
    try
    {
      // The value -1 marks "not computed". The hash follows the encoded string, so it depends on
      // entry order, as equals does.
      if (hashCode == -1) hashCode = encodeToString().hashCode();
      return hashCode;
    }
    catch (Exception e)
    {
      // Used only if encoding throws.
      return System.identityHashCode(this);
    }
  }

  /** equals if other is SimpleMap and contains equal entries in the same order */
  public boolean equals(Object obj)
  {
    if (obj == null) return false;
    if (!(obj instanceof BSimpleMap)) return false;
    BSimpleMap s = (BSimpleMap) obj;
    // Sizes are compared first, so the lockstep loop covers every entry of both maps.
    if (map.size() != s.map.size()) return false;
    Iterator it = map.keySet().iterator();
    Iterator it2 = s.map.keySet().iterator();
    while (it.hasNext() && it2.hasNext())
    {
      BSimple key1 = (BSimple) it.next();
      BSimple val1 = (BSimple) map.get(key1);
      BSimple key2 = (BSimple) it2.next();
      BSimple val2 = (BSimple) s.map.get(key2);
      if (!key1.equals(key2)) return false;
      if (!val1.equals(val2)) return false;
    }
    return true;
  }

  /** Return key -> value, key -> value, etc. */
  public String toString(Context cx)
  {
    StringBuffer buff = new StringBuffer();
    Iterator it = map.keySet().iterator();
    BSimple key = null, val = null;
    while (it.hasNext())
    {
      // A non-null key means an entry has already been written, so a separator is needed.
      if (key != null) buff.append(", ");
      key = (BSimple) it.next();
      val = (BSimple) map.get(key);
      buff.append(key.toString(cx));
      buff.append(" -> ");
      buff.append(val.toString(cx));
    }
    return buff.toString();
  }

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  /** Write the string encoding as UTF */
  public void encode(DataOutput out) throws IOException
  {
    // writeUTF throws if the encoded form exceeds 65535 bytes of modified UTF-8.
    out.writeUTF(encodeToString());
  }

  /** Read the string encoding as UTF and decode it */
  public BObject decode(DataInput in) throws IOException
  {
    return decodeFromString(in.readUTF());
  }

////////////////////////////////////////////////////////////////
// BSimple
////////////////////////////////////////////////////////////////

  /** Save as keyTypeName;valueTypeName;key;value;key;value;etc... */
  public String encodeToString() throws IOException
  {
    StringBuffer buff = new StringBuffer();
    Iterator it = map.keySet().iterator();
    while (it.hasNext())
    {
      BSimple key = (BSimple) it.next();
      BSimple val = (BSimple) map.get(key);
      // The two type names are written once, before the first pair. For example:
      // "KT;VT;k1;v1;k2;v2". An empty map encodes as "".
      if (buff.length() == 0)
      {
        buff.append(key.getType().toString());
        buff.append(delim);
        buff.append(val.getType().toString());
      }
      buff.append(delim);
      // Keys and values are escaped so a ';' inside them is not read as a delimiter on decode.
      buff.append(SlotPath.escape(key.encodeToString()));
      buff.append(delim);
      buff.append(SlotPath.escape(val.encodeToString()));
    }
    return buff.toString();
  }


  /** Decode from a String */
  public BObject decodeFromString(String s) throws IOException
  {
    // The empty string is what an empty map encodes to.
    if (s.length() == 0) return DEFAULT;
    String[] strs = TextUtil.splitAndTrim(s, delim);
    // Two type names plus key/value pairs always gives an even count. For example, "KT;VT;k1;v1"
    // has 4 tokens. "KT;VT" alone decodes to an empty map.
    if (strs.length % 2 != 0)
      throw new IOException("Invalid Simple array Length (must be even): " + strs.length);
    LinkedHashMap newMap = new LinkedHashMap();
    BSimple sim1Default = null, sim2Default = null;
    BSimple key = null, lastKey = null, val = null, lastVal = null;
    for (int i = 0; i < strs.length; i++)
    {
      // The first two tokens only name the types, and those types' default instances decode each
      // key and value.
      if (i == 0)
        sim1Default = (BSimple) (Sys.getType(strs[i]).getInstance());
      else if (i == 1)
        sim2Default = (BSimple) (Sys.getType(strs[i]).getInstance());
      else if (i % 2 == 0)
      {
        key = (BSimple) sim1Default.decodeFromString(SlotPath.unescape(strs[i]));
        if (lastKey != null && !(key.getType().equals(lastKey.getType())))
          throw new BajaRuntimeException("SimpleMap keys must " +
            "all be of the same Type!");
        lastKey = key;
      }
      else
      {
        val = (BSimple) sim2Default.decodeFromString(SlotPath.unescape(strs[i]));
        if (lastVal != null && !(val.getType().equals(lastVal.getType())))
          throw new BajaRuntimeException("SimpleMap values must " +
            "all be of the same Type!");
        lastVal = val;
        // Pairs are put in encoded order, which restores the insertion order.
        newMap.put(key, val);
      }
    }
    // Unlike the factories, the result here is not interned.
    return new BSimpleMap(newMap);

  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  /**
   * Null instance is an empty map.
   */
  public final static BSimpleMap  NULL    = new BSimpleMap(new LinkedHashMap());

  /** Default instance is an empty map. */
  public final static BSimpleMap  DEFAULT = NULL;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public final static Type TYPE = Sys.loadType(BSimpleMap.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private LinkedHashMap map;
  private int hashCode = -1;
  private static final char delim = ';';
}
