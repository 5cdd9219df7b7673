package com.tridium.nd.user;

import com.tridium.fox.sys.BFoxChannel;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.Lexicon;
import java.util.ArrayList;
import java.util.List;

/**
 * The "usersync" fox channel. The client half is used by the BNiagaraUserDeviceExt of a remote
 * station; the server half answers with the BNiagaraUserDeviceExt that this station holds for
 * the calling station.
 */
public class BUserSyncChannel extends BFoxChannel
{
  @Override
  public String getChannelName() { return "usersync"; }

////////////////////////////////////////////////////////////////
// Client
////////////////////////////////////////////////////////////////

  /** Starts a sync: push (this station's users go to the remote one) or pull. */
  public void startSync(boolean push) throws Exception { call("startSync", String.valueOf(push)); }

  /** The users of the list that the remote station lacks or holds in another version. */
  public UserStatus[] getOutOfSync(UserStatus[] local) throws Exception { return statuses(call("getOutOfSync", encode(local))); }

  /** Sends the users to the remote station. */
  public void updateUsers(BUser[] users) throws Exception
  {
    String[] args = new String[users.length];
    for (int i = 0; i < args.length; ++i) args[i] = encodeUser(users[i]);
    call("updateUsers", args);
  }

  /** The remote network users of the prototypes ("*" for all). */
  public UserStatus[] getUserStatus(String[] prototypeNames) throws Exception { return statuses(call("getUserStatus", prototypeNames)); }

  /** Fetches the users from the remote station and syncs them here. */
  public void updateUsersFromServer(UserStatus[] users) throws Exception
  {
    String[] r = call("getUsers", encode(users));
    BNiagaraUserDeviceExt ext = BNiagaraUserDeviceExt.getForStation((BNiagaraStation)getConnection().getParent());
    for (String u : r) ext.syncUser(nameOf(u), decodeUser(u));
  }

  public void endSync() throws Exception { call("endSync"); }

////////////////////////////////////////////////////////////////
// Server
////////////////////////////////////////////////////////////////

  @Override
  public String[] serve(String client, String op, String[] args) throws Exception
  {
    BNiagaraNetwork net = (BNiagaraNetwork)Sys.findService(BNiagaraNetwork.TYPE).orElse(null);
    BNiagaraStation station = net == null ? null : net.getNiagaraStation(client);
    BNiagaraUserDeviceExt ext = station == null ? null : BNiagaraUserDeviceExt.getForStation(station);
    if (ext == null) throw new UserSyncException("No user sync for station " + client);
    switch (op)
    {
      case "startSync": case "endSync": return new String[0];
      case "getOutOfSync": return encode(ext.getOutOfSync(statuses(args)));
      case "getUserStatus": return encode(ext.getUserStatus(args));
      case "updateUsers":
        for (String u : args) ext.syncUser(nameOf(u), decodeUser(u));
        return new String[0];
      case "getUsers":
        UserStatus[] wanted = statuses(args);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < wanted.length; ++i)
        {
          BUser u = (BUser)((BUserService)Sys.getService(BUserService.TYPE)).get(wanted[i].getUserName());
          if (u != null) r.add(encodeUser(u));
        }
        return r.toArray(new String[0]);
      default: return super.serve(client, op, args);
    }
  }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  private static String[] encode(UserStatus[] s)
  {
    String[] r = new String[s.length];
    for (int i = 0; i < r.length; ++i) r[i] = s[i].encode();
    return r;
  }

  private static UserStatus[] statuses(String[] s)
  {
    UserStatus[] r = new UserStatus[s.length];
    for (int i = 0; i < r.length; ++i) r[i] = UserStatus.decode(s[i]);
    return r;
  }

  /** The name of the user, then each simple property as name, class and value. */
  static String encodeUser(BUser user) throws Exception
  {
    StringBuilder b = new StringBuilder(user.getName());
    for (Property p : user.getPropertiesArray())
    {
      BValue v = user.get(p);
      if (v instanceof BSimple)
        b.append(REC).append(p.getName()).append(FLD).append(v.getClass().getName()).append(FLD).append(((BSimple)v).encodeToString());
    }
    return b.toString();
  }

  static String nameOf(String encoded) { return encoded.split(REC, -1)[0]; }

  /** A user decoded by encodeUser (without its name). */
  static BUser decodeUser(String s) throws Exception
  {
    String[] recs = s.split(REC, -1);
    BUser user = new BUser();
    for (int i = 1; i < recs.length; ++i)
    {
      String[] f = recs[i].split(FLD, -1);
      BSimple v = (BSimple)((BSimple)Sys.loadType(Class.forName(f[1], false, BUserSyncChannel.class.getClassLoader()).asSubclass(BSimple.class)).getInstance()).decodeFromString(f[2]);
      Property p = user.getProperty(f[0]);
      if (p == null) user.add(f[0], v);
      else if (p.isFrozen()) user.set(p, v);
    }
    return user;
  }

  private static final String REC = "\u001d";
  private static final String FLD = "\u001e";

  public static final Lexicon lex = Lexicon.make("niagaraDriver");

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserSyncChannel.class);
}
