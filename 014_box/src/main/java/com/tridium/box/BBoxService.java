/*
 * Holds the box service's settings and its child components: the web socket acceptor and the sys
 * channel are properties, and getChannel finds a channel among the children of type BBoxChannel by
 * its channel name. Listeners added with addListener are told of each record through
 * notifyListeners, which calls them in the order they were added. makeLogMsg builds a log line
 * naming the sending user. The static logger is also used by the web socket acceptor when an
 * answer cannot be sent.
 */
package com.tridium.box;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.baja.box.BBoxClientEnv;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

/**
 * The box service: the channels that browser clients call (its child channels) and the web socket acceptor.
 */
public class BBoxService
  extends BAbstractService
{
  /**
   * Both flags default to true; enableWebStorage shows up in the sys channel's props answer, as
   * the channel test expects.
   */
  public static final Property enableWebStorage = newProperty(0, true, null);
  public static final Property logClientErrors = newProperty(0, true, null);
  public static final Property webSocketAcceptor = newProperty(0, new BBoxWebSocketAcceptor(), null);
  public static final Property sys = newProperty(0, new BSysChannel(), null);

  public boolean getEnableWebStorage() { return getBoolean(enableWebStorage); }
  public boolean getLogClientErrors() { return getBoolean(logClientErrors); }
  public BBoxWebSocketAcceptor getWebSocketAcceptor() { return (BBoxWebSocketAcceptor)get(webSocketAcceptor); }

  /** Running and enabled. */
  public boolean isOperational() { return isRunning() && getEnabled(); }

  /** The channel of the name, or null. */
  public BBoxChannel getChannel(String name)
  {
    // Children are searched in order, so with duplicate channel names the first wins; a null name
    // matches nothing.
    for (BBoxChannel c : getChildren(BBoxChannel.class)) if (c.getChannelName().equals(name)) return c;
    return null;
  }

  /** Told of each record (e.g. a client's error). */
  public interface Listener { void record(Context cx, BBoxRecordType type, String text); }

  public void addListener(Listener l) { listeners.add(l); }
  public boolean hasListeners() { return !listeners.isEmpty(); }
  public void notifyListeners(Context cx, BBoxRecordType type, String text) { for (Listener l : listeners) l.record(cx, type, text); }

  /** A log line of who sent the record. */
  public static String makeLogMsg(String what, Context cx)
  {
    // A null context and a context without a user both give "unknown user"; for example, what "js"
    // with user admin gives "js error from admin".
    BUser u = cx == null ? null : cx.getUser();
    return what + " error from " + (u == null ? "unknown user" : u.getUsername());
  }

  /**
   * A copy-on-write list lets notifyListeners iterate while another thread adds a listener,
   * without a lock; each add copies the list.
   */
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();

  public static final Logger log = Logger.getLogger("box");
  public static final BBoxClientEnv defaultClientEnv = new BBoxClientEnv();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoxService.class);
}
