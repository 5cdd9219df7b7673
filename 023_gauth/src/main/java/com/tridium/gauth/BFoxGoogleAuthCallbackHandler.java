/*
 * Server-side Fox handler for the Google authentication scheme. It fills the callbacks a login
 * module asks for by running SCRAM over the session and then reading a token. handle sorts the
 * callbacks into one SCRAM callback and one text callback, and rejects any other kind. The SCRAM
 * exchange runs first and records the username. Only when that exchange authenticated does handle
 * receive an "authToken" tuning message and put its string into the text callback. getUsername
 * returns whatever the last handle call recorded.
 */
package com.tridium.gauth;

import com.tridium.authn.ScramServerCallback;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.util.FoxScramShaUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.authn.AuthenticationUtil;
import javax.baja.fox.authn.BFoxCallbackHandler;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

@NiagaraType (
  agent = @AgentOn (
    types = { "gauth:GoogleAuthenticationScheme" }
  )
)
public class BFoxGoogleAuthCallbackHandler extends BFoxCallbackHandler
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxGoogleAuthCallbackHandler.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Mandatory Callbacks
////////////////////////////////////////////////////////////////

  @Override
  public void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException
  {
    // Both stay null when the array lacks that callback kind, and a later callback of the same
    // kind replaces an earlier one.
    ScramServerCallback scramCb = null;
    TextInputCallback tokenCb = null;
    for (Callback callback : callbacks)
    {
      if (callback instanceof ScramServerCallback)
      {
        scramCb = (ScramServerCallback)callback;
      }
      else if (callback instanceof TextInputCallback)
      {
        tokenCb = (TextInputCallback)callback;
      }
      else
      {
        // An unsupported callback aborts the whole call before any session traffic, because the
        // loop finishes before SCRAM starts.
        throw new UnsupportedCallbackException(
            callback,
            "Callback " + callback.getClass().getName() + " is not supported.");
      }
    }

    // Do the scram authentication and then the additional step of getting the token
    if (scramCb != null)
    {
      // SCRAM must run before the token read, because the client sends the token only after its
      // own SCRAM step; the returned name is kept for getUsername.
      this.username = FoxScramShaUtil.handleScramServerCallback(session, scramCb);
      // If SCRAM did not authenticate, the token is never read and the text callback keeps no
      // text, so the login module sees a null token.
      if (tokenCb != null && scramCb.getServer().isAuthenticated())
      {
        try
        {
          // The tuning name "authToken" must match the one the client sends after SCRAM.
          session.setState("server.tune receive authToken");
          FoxMessage in = session.receiveTuning("authToken");
          token = in.getString("authToken");
          tokenCb.setText(token);
        }
        catch (Exception e)
        {
          // The failure is logged rather than thrown, so the login module finds the text unset and
          // decides the outcome itself.
          Logger.getLogger("authentication").warning("Could not authenticate: " + e.getLocalizedMessage());
          AuthenticationUtil.debug(Level.WARNING, "Callback error with " + tokenCb.getClass().getName(), e);
        }
      }
    }
  }

////////////////////////////////////////////////////////////////
// Optional Callbacks
////////////////////////////////////////////////////////////////

  @Override
  public String getUsername()
  {
    // Null until handle has run a SCRAM exchange.
    return username;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  String username = null;
  private String token = null;
}
