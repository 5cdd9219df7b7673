/*
 * Encodes each alarm record as one string of property names and values, and sends the strings as
 * the arguments of the named operation. On the receiving side, serve finds the sender's station in
 * the Niagara network service, decodes each argument back into a record and hands it to the alarm
 * service to ack, update or route.
 */
package com.tridium.nd.alarm;

import com.tridium.fox.sys.BFoxChannel;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The "alarm" fox channel. The client half sends the alarms that a BNiagaraAlarmDeviceExt
 * forwards; the server half takes them into this station's alarm service, with the slot path
 * of its own alarm extension of the sending station added to their source.
 */
public class BAlarmChannel extends BFoxChannel
{
  @Override
  public String getChannelName() { return "alarm"; }

  /** The alarm extension of the station whose connection this channel is on. */
  public BNiagaraAlarmDeviceExt getDeviceExt() { return extOf((BNiagaraStation)getConnection().getParent()); }

  public void newAlarms(BAlarmRecord[] alarms) throws Exception { call("newAlarms", encode(alarms)); }
  public void updateAlarms(BAlarmRecord[] alarms) throws Exception { call("updateAlarms", encode(alarms)); }
  public void ackAlarms(BAlarmRecord[] alarms) throws Exception { call("ackAlarms", encode(alarms)); }

  @Override
  public String[] serve(String client, String op, String[] args) throws Exception
  {
    // Any other operation goes to the base channel, so only the three alarm operations reach the
    // code below.
    if (!op.equals("ackAlarms") && !op.equals("updateAlarms") && !op.equals("newAlarms"))
      return super.serve(client, op, args);
    // The client name is looked up as a station of the Niagara network. A missing network, station
    // or extension ends in the same IllegalStateException before any record is handled.
    BNiagaraNetwork net = (BNiagaraNetwork)Sys.findService(BNiagaraNetwork.TYPE).orElse(null);
    BNiagaraStation station = net == null ? null : net.getNiagaraStation(client);
    BNiagaraAlarmDeviceExt ext = station == null ? null : extOf(station);
    if (ext == null) throw new IllegalStateException("No alarm extension for station " + client);
    BAlarmService service = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    // Records are applied in argument order. A decode that throws stops serve, and the records
    // before it stay applied.
    for (String a : args)
    {
      BAlarmRecord r = decode(a);
      if (op.equals("ackAlarms")) service.ackAlarm(r);
      else if (op.equals("updateAlarms")) service.updateAlarm(r);
      else if (op.equals("newAlarms"))
      {
        // BOrdList.make puts the extension's slot path after the record's original source.
        r.setSource(BOrdList.make(r.getSource(), BOrd.make(ext.getSlotPath().toString())));
        service.routeAlarm(r);
      }
    }
    // Callers get an empty array back, not null.
    return new String[0];
  }

  private static BNiagaraAlarmDeviceExt extOf(BNiagaraStation station)
  {
    // Gives the first property value of the station that is a BNiagaraAlarmDeviceExt, or null if
    // the station has none.
    SlotCursor<Property> c = station.getProperties();
    return c.next(BNiagaraAlarmDeviceExt.class) ? (BNiagaraAlarmDeviceExt)c.get() : null;
  }

  /** Each property of each record as name and value. */
  private static String[] encode(BAlarmRecord[] alarms) throws Exception
  {
    String[] r = new String[alarms.length];
    for (int i = 0; i < r.length; ++i)
    {
      StringBuilder b = new StringBuilder();
      for (Property p : alarms[i].getPropertiesArray())
        b.append(b.length() == 0 ? "" : REC).append(p.getName()).append(FLD).append(((BSimple)alarms[i].get(p)).encodeToString());
      r[i] = b.toString();
    }
    return r;
  }

  private static BAlarmRecord decode(String s) throws Exception
  {
    BAlarmRecord r = new BAlarmRecord();
    // The limit -1 keeps empty trailing pieces. Each value is decoded through the type of its
    // property's default value on a fresh record.
    for (String rec : s.split(REC, -1))
    {
      String[] f = rec.split(FLD, -1);
      Property p = r.getProperty(f[0]);
      r.set(p, (BValue)((BSimple)p.getDefaultValue()).decodeFromString(f[1]));
    }
    return r;
  }

  /**
   * Encoded names and values must not contain these two characters, or decode splits them in the
   * wrong place.
   */
  private static final String REC = "\u001d";
  private static final String FLD = "\u001e";

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmChannel.class);
}
