/*
 * Client side of the Google authentication exchange over Fox. It asks the authentication client
 * for Google credentials seeded with the known username, runs SCRAM with them, and then sends the
 * token in an "authToken" tuning message. setData replaces the username used as the seed;
 * otherwise a fresh BUsernameCredential is used. SCRAM then the token send mirrors the order in
 * which the server handler reads them.
 */
package com.tridium.gauth;

import com.tridium.authn.AuthenticationClient;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.session.FoxAuthenticationException;
import com.tridium.fox.session.FoxSession;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.util.FoxScramShaUtil;

import javax.baja.fox.authn.BFoxClientAuthnHandler;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.AuthenticationRealm;
import javax.baja.security.BICredentials;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameCredential;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType (
  agent = @AgentOn (
    types = { "gauth:GoogleAuthenticationScheme" }
  )
)
public class BFoxGoogleClientAuthnHandler extends BFoxClientAuthnHandler
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxGoogleClientAuthnHandler.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Client auth negotiation
////////////////////////////////////////////////////////////////

  @Override
  public void handleAuthentication(FoxSession session, AuthenticationClient authenticationClient) throws Exception
  {

    // The connection's Fox session is passed as the realm for the credential request; the cast
    // requires a BFoxClientConnection.
    AuthenticationRealm realm = ((BFoxClientConnection)session.conn()).getFoxSession();

    // The seed carries the current username and the default password as the starting value for
    // requestInformation.
    BGoogleAuthCredentials seedCredential = new BGoogleAuthCredentials(username.getUsername(), BPassword.DEFAULT);
    // A null result is treated as a cancelled request.
    BICredentials credentials = authenticationClient.requestInformation(realm, SCHEME_NAME, 0, seedCredential);

    if (credentials != null)
    {
      // The cast requires the authentication client to return this credential type; any other type
      // throws ClassCastException.
      BGoogleAuthCredentials cred = (BGoogleAuthCredentials)credentials;

      // SCRAM must finish first, because the server reads the token only after its SCRAM step
      // reports success.
      FoxScramShaUtil.handleClientAuthentication(session, cred, SCHEME_NAME);

      FoxMessage out = new FoxMessage();
      out.add("authToken", cred.getToken());
      // The message name and field key must both be "authToken" to match what the server handler
      // receives.
      session.setState("client.tune send authToken");
      session.sendTuning("authToken", out);
    }
    else
    {
      // Cancellation becomes an authentication failure for this scheme, and no token message is
      // sent.
      throw new FoxAuthenticationException("Cancelled", SCHEME_NAME, null, session);
    }

  }

////////////////////////////////////////////////////////////////
// Attribute set
////////////////////////////////////////////////////////////////

  @Override
  public void setData(BIObject data)
  {
    if (data instanceof BUsernameCredential)
    {
      this.username = (BUsernameCredential)data;
    }
    else
    {
      // Any other data type is rejected and leaves the previous username in place.
      throw new UnsupportedOperationException("Data type not supported.");
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BUsernameCredential username = new BUsernameCredential();
  // The scheme name is read once, from a fresh scheme instance, and is used for SCRAM and for
  // failures.
  private static final String SCHEME_NAME = new BGoogleAuthenticationScheme().getSchemeName();
}
