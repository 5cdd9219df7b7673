// Stand-in for the host framework: SCRAM-SHA256 over fox tuning messages (clientFirst, serverFirst, clientFinal, serverFinal).
package com.tridium.fox.util;

import com.tridium.authn.ScramServerCallback;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.session.FoxAuthenticationException;
import com.tridium.fox.session.FoxSession;
import com.tridium.nre.auth.NiagaraStationAlgorithmBundle;
import com.tridium.nre.auth.ScramClient;
import com.tridium.nre.auth.ScramServer;
import com.tridium.web.authn.HttpUserKeyFactory;

import javax.baja.security.BUsernameAndPassword;

public final class FoxScramShaUtil
{
  private FoxScramShaUtil() {}

  /** The client's steps; throws when the station refuses the password or cannot prove it knows it. */
  public static void handleClientAuthentication(FoxSession session, BUsernameAndPassword cred, String scheme) throws Exception
  {
    ScramClient c = new ScramClient(NiagaraStationAlgorithmBundle.getInstance(), cred.getUsername(), cred.getPassword().getValue());
    send(session, "clientFirst", c.createClientFirstMessage());
    String serverFirst = session.receiveTuning("serverFirst").getString("serverFirst");
    send(session, "clientFinal", c.createClientFinalMessage(serverFirst));
    String serverFinal = session.receiveTuning("serverFinal").getString("serverFinal");
    if (serverFinal.isEmpty()) throw new FoxAuthenticationException("Invalid credentials", scheme, null, session);
    c.processServerFinalMessage(serverFinal);
  }

  /** The station's steps; the callback gets the SCRAM server (authenticated or not) and the username. */
  public static String handleScramServerCallback(FoxSession session, ScramServerCallback cb) throws java.io.IOException
  {
    String clientFirst = session.receiveTuning("clientFirst").getString("clientFirst");
    ScramServer server = new ScramServer(NiagaraStationAlgorithmBundle.getInstance(), new HttpUserKeyFactory());
    String username = ScramServer.extractUsername(clientFirst);
    cb.setServer(server);
    cb.setUsername(username);
    send(session, "serverFirst", server.createServerFirstMessage(clientFirst));
    String serverFinal;
    try { serverFinal = server.createServerFinalMessage(session.receiveTuning("clientFinal").getString("clientFinal")); }
    catch (SecurityException e) { serverFinal = ""; }
    send(session, "serverFinal", serverFinal);
    return username;
  }

  private static void send(FoxSession session, String name, String value)
  {
    FoxMessage m = new FoxMessage();
    m.add(name, value);
    session.sendTuning(name, m);
  }
}
