package com.tridium.devkit.bajadoc;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * A component documented by the doc parser. It has one slot of each kind.
 * @author devkit
 */
public class BDocSample
  extends BComponent
{
  /** How many things there are. */
  public static final Property count = newProperty(1, 5, null);
  public int getCount() { return ((BInteger)get(count)).getInt(); }

  /** Puts the count back. */
  public static final Action reset = newAction(4, null);
  public void reset() { invoke(reset, null, null); }
  public void doReset() { set(count, BInteger.make(0)); }

  /** Fired on an alarm. */
  public static final Topic alarm = newTopic(0, null);
  public void fireAlarm(BString event) { fire(alarm, event, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDocSample.class);

  /**
   * Reads the names.
   * @param names the names to read
   * @param max at most this many
   * @return how many were read
   * @throws java.io.IOException when they cannot be read
   * @throws IllegalStateException when the sample is stopped
   */
  public int read(String[] names, int max) throws java.io.IOException { return max; }

  int[][] table = { { 1 }, { 2 } };
}
