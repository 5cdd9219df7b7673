/*
 * Discovers point hrefs by a depth-first walk from the lobby URI. Each child that is a ref or a
 * plain obj is read and walked in turn. Each value child is stored on the job as a string slot
 * holding its href relative to the client. A set of visited absolute URIs stops cycles, and a
 * depth cap bounds the walk.
 */
package com.tridium.obix.driver.point;

import javax.baja.job.BSimpleJob;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import obix.Obj;
import obix.Uri;

/**
 * Walks the server from its lobby and records each value object found (name → relative href).
 */
public class BObixPointDiscoveryJob
  extends BSimpleJob
{
  public BObixPointDiscoveryJob() {}

  public BObixPointDiscoveryJob(BObixPointDeviceExt ext, BValue lobby)
  {
    this.ext = ext;
    this.lobby = lobby.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixPointDiscoveryJob.class);

  public void run(Context cx) throws Exception
  {
    walk(new Uri(lobby), 0);
  }

  private void walk(Uri uri, int depth) throws Exception
  {
    // The lobby is depth 0, so with MAX_DEPTH 4 objects at depths 0 to 4 are read. A URI already
    // in seen makes add return false and is skipped.
    if (depth > MAX_DEPTH || !seen.add(uri.get())) return;
    Obj obj = ext.getObixClient().obixRead(uri);
    // Child hrefs are resolved against the object's own href when it has one, else against the URI
    // it was read from.
    Uri base = obj.getHref() != null ? obj.getHref() : uri;
    for (Obj k : obj.list())
    {
      if (k.getHref() == null) continue;
      Uri abs = base.resolve(k.getHref());
      if (k.isVal())
      {
        String href = ext.getObixClient().getRelativeUri(abs).get();
        // An unnamed value is named by its relative href; escaping makes either one usable as a
        // slot name.
        String name = SlotPath.escape(k.getName() != null ? k.getName() : href);
        // The first value found under a name keeps the slot; a later value with the same escaped
        // name is only logged.
        if (get(name) == null) add(name, BString.make(href));
        log().message("point " + name + " " + href + " " + k.getElement());
      }
      else if (k.isRef() || k.getElement().equals("obj"))
      {
        // A child that can't be read is logged and skipped so the walk goes on; a failure to read
        // the lobby itself is not caught here and fails run.
        try { walk(abs, depth + 1); }
        catch (Exception e) { log().message("cannot read " + abs + ": " + e); }
      }
    }
  }

  static final int MAX_DEPTH = 4;

  private BObixPointDeviceExt ext;
  private String lobby;
  private final java.util.HashSet<String> seen = new java.util.HashSet<>();
}
