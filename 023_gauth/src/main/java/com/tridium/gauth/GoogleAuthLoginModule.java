/*
 * JAAS login module that requires two factors. The callback handler must have completed a SCRAM
 * exchange, and the token must be a number that GoogleAuthenticator accepts against the secret key
 * held by the user's authenticator. login asks the handler for a SCRAM callback and a "token" text
 * callback, looks up the user by the SCRAM username, and succeeds only when both checks pass.
 * commit then adds the user to the subject's principals, while abort or logout remove it and reset
 * the flags. Calls follow the JAAS order: initialize, login, then commit or abort.
 */
package com.tridium.gauth;

import com.tridium.authn.NiagaraFailedLoginException;
import com.tridium.authn.ScramServerCallback;
import com.tridium.nre.auth.ScramServer;

import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.baja.authn.AuthenticationUtil;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class GoogleAuthLoginModule
  implements LoginModule
{
////////////////////////////////////////////////////////////////
// Initialization
////////////////////////////////////////////////////////////////

  @Override
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options)
  {
    // Shared state and options are ignored; only the subject and handler are kept for later
    // phases.
    this.subject = subject;
    this.callbackHandler = callbackHandler;
  }

////////////////////////////////////////////////////////////////
// Login
////////////////////////////////////////////////////////////////

  @Override
  public boolean login()
    throws LoginException
  {
    // Without a handler no credentials can be gathered, so login throws instead of returning
    // false.
    if (callbackHandler == null)
    {
      throw new LoginException("CallbackHandler cannot be null for username and password login");
    }

    // Slot order matters: index 0 is read back as the SCRAM callback and index 1 as the token.
    Callback[] callbacks = new Callback[2];
    {
      callbacks[0] = new ScramServerCallback();
      callbacks[1] = new TextInputCallback("token");

      ScramServer scramServer = null;
      String username = null;
      String token = null;
      try
      {
        callbackHandler.handle(callbacks);
        scramServer = ((ScramServerCallback) callbacks[0]).getServer();
        username = ((ScramServerCallback) callbacks[0]).getUsername();
        token = ((TextInputCallback) callbacks[1]).getText();
        // Returning false when any part is missing tells JAAS to ignore this module instead of
        // failing it, for example when the Fox handler's SCRAM step did not authenticate and no
        // token was read.
        if ((scramServer == null || username == null || token == null))
        {
          return false;
        }
      }
      catch (UnsupportedCallbackException e)
      {
        // The handler rejected one of the two callback kinds; this is reported as a login error,
        // not a credential failure.
        String msg = "Provided callback handler could not handle: " + e.getCallback().toString();
        AuthenticationUtil.debug(Level.SEVERE, msg, e);
        throw new LoginException(msg);
      }
      catch (Exception e)
      {
        // Any other handler failure becomes a LoginException, and the full cause goes only to the
        // debug log.
        String msg = "Error handling callbacks:" + e.toString();
        AuthenticationUtil.debug(Level.SEVERE, msg, e);
        throw new LoginException(msg);
      }

      // Look up the user whose authenticator holds the secret key for the token
      user = ((BUserService) Sys.getService(BUserService.TYPE)).getUser(username);
      if (user == null)
      {
        // An unknown user gets the same message as a bad token.
        throw new FailedLoginException("Login failed: Invalid credentials.");
      }
      boolean valid = false;
      try
      {
        BGoogleAuthAuthenticator authenticator = (BGoogleAuthAuthenticator) user.getAuthenticator();
        // A default secret key means none was registered for this user, and this is reported with
        // the username before any token check.
        if (authenticator.getSecretKey().isDefault())
        {
          throw new NiagaraFailedLoginException(username, "Login failed: no google secret key has been registered");
        }

        // Check the token against the user's secret key
        GoogleAuthenticator gauth = new GoogleAuthenticator(
          AccessController.doPrivileged((PrivilegedAction<String>) authenticator.getSecretKey()::getValue));
        // The token text must parse as a long; for example "012345" parses to 12345, while "12a4"
        // throws NumberFormatException, which is caught below as invalid credentials.
        valid = gauth.checkToken(Long.parseLong(token));
      }
      catch (ClassCastException cce)
      {
        // Raised when the user's authenticator is not a BGoogleAuthAuthenticator.
        throw new NiagaraFailedLoginException(username, "Login failed: mismatched authenticator assigned to user");
      }
      catch (InvalidKeyException | NumberFormatException | NoSuchAlgorithmException oe)
      {
        throw new FailedLoginException("Login failed: Invalid credentials.");
      }

      // Both factors must hold: the SCRAM server reports success and the token is valid. Only then
      // is succeeded set for commit.
      if (user != null && scramServer.isAuthenticated() && valid)
      {
        succeeded = true;
        return true;
      }
      Throwable failure = null;
      if (user != null)
      {
        failure = new NiagaraFailedLoginException(user.getName(), "Login failed: Invalid credentials.");
      }
      else
      {
        failure = new FailedLoginException("Login failed: Invalid credentials.");
      }
      // Clearing user before throwing keeps a later logout from removing this user from the
      // subject.
      user = null;
      // rethrow lets the checked exception leave login with its original type.
      throw rethrow(failure);
    }
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean commit()
    throws LoginException
  {
    // Returning false tells JAAS this module took no part, since login did not succeed.
    if (!succeeded)
    {
      return false;
    }
    return AccessController.doPrivileged(
      (PrivilegedAction<Boolean>) () ->
      {
        // The raw Set cast lets a BUser be added to the principal set; a user already present is
        // skipped.
        if (!subject.getPrincipals().contains(user))
        {
          ((Set) subject.getPrincipals()).add(user);
        }
        commitSucceeded = true;
        return true;
      });
  }

  @Override
  public boolean abort()
    throws LoginException
  {
    if (!succeeded)
    {
      return false;
    }
    // Login succeeded but commit did not run or failed, so only the flag is reset; otherwise the
    // committed principal must be removed through logout.
    if (succeeded && !commitSucceeded)
    {
      // login succeeded but our overall commit failed
      succeeded = false;
    }
    else
    {
      // we succeeded, but another required login failed
      logout();
    }
    return true;
  }

  @Override
  public boolean logout()
    throws LoginException
  {
    // Clears both flags and the user, so a later login starts fresh.
    return AccessController.doPrivileged(
      (PrivilegedAction<Boolean>) () ->
      {
        if(user != null)
        {
          subject.getPrincipals().remove(user);
        }
        succeeded = false;
        commitSucceeded = false;
        user = null;
        return true;
      });
  }

////////////////////////////////////////////////////////////////
// Rethrow
////////////////////////////////////////////////////////////////

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The generic cast is erased at runtime, so the compiler treats this throw as unchecked while
    // the original exception type propagates unchanged.
    throw (T)thrown;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private Subject subject;
  private CallbackHandler callbackHandler;
  /**
   * login alone sets succeeded and commit alone sets commitSucceeded; abort reads both to choose
   * between a reset and a full logout.
   */
  private boolean succeeded = false;
  private boolean commitSucceeded = false;

  /**
   * Holds the user found by login until commit adds it as a principal; cleared on failure or
   * logout.
   */
  private BUser user = null;
}
