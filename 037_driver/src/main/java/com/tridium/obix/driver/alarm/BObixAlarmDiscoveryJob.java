package com.tridium.obix.driver.alarm;

import javax.baja.job.BSimpleJob;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import obix.Obj;
import obix.Uri;

/**
 * Walks the server from its lobby; each object becomes a discovery result whose children are
 * fetched when asked for. An object that is an obix:AlarmSubject names its feed.
 */
public class BObixAlarmDiscoveryJob
  extends BSimpleJob
{
  public BObixAlarmDiscoveryJob() {}

  public BObixAlarmDiscoveryJob(BObixAlarmDeviceExt ext, BValue lobby)
  {
    this.ext = ext;
    this.lobby = lobby.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixAlarmDiscoveryJob.class);

  public void run(Context cx) throws Exception
  {
    BObixAlarmDiscoveryResult root = fetch(BString.make(lobby));
    if (root == null) throw new Exception("Cannot read lobby " + lobby);
    add("root", root);
    for (BObixAlarmDiscoveryResult kid : root.getChildren(this))
      log().message(kid.getObixName() + " " + kid.getHref() + (kid.getFeed().isEmpty() ? "" : " feed=" + kid.getFeed()));
  }

  /** Reads the object at the href into a result; null when it can't be read. */
  public BObixAlarmDiscoveryResult fetch(BString href)
  {
    try
    {
      Obj obj = ext.getObixClient().obixRead(new Uri(href.getString()));
      BObixAlarmDiscoveryResult res = new BObixAlarmDiscoveryResult();
      res.setObixName(obj.getName() == null ? "" : obj.getName());
      res.setHref(ext.getObixClient().getRelativeUri(obj.getHref()).get());
      if (obj.is(ALARM_SUBJECT)) res.setFeed(res.getHref());
      BComponent kids = new BComponent();
      int n = 0;
      for (Obj k : obj.list())
        if (k.getHref() != null && (k.isRef() || k.getElement().equals("obj")))
          kids.add(k.getName() != null ? SlotPath.escape(k.getName()) : "kid" + n++, BString.make(obj.getHref().resolve(k.getHref()).get()));
      res.setKids(kids);
      return res;
    }
    catch (Exception e)
    {
      log().message("fetch failed: " + href + " " + e);
      return null;
    }
  }

  static final Uri ALARM_SUBJECT = new Uri("obix:AlarmSubject");

  private BObixAlarmDeviceExt ext;
  private String lobby;
}
