/*
 * Drives the client side of a multi-round SCRAM login over HTTP, with an optional SRP-6 key
 * exchange after it. Each call to setAuthorization reads the server's WWW-Authenticate header and
 * picks the next step from its action value. It then writes the matching Authorization header. The
 * order is: first message, final message, then server-final check, then, if enabled, the SRP A, M1
 * and M2 rounds. State carries from one round to the next in the ScramClient, the key exchanger
 * and the chosen algorithm bundles. After that, finalAuthorizationSet,
 * getAuthenticationFailureMessage and extractSessionKey expose the outcome.
 */
package com.tridium.platform.daemon;

import com.tridium.authn.LoginFailureCause;
import com.tridium.crypto.core.bundle.CryptographicAlgorithmBundle;
import com.tridium.crypto.core.exchange.IKeyExchanger;
import com.tridium.crypto.core.exchange.KeyExchange;
import com.tridium.net.HttpUtil;
import com.tridium.nre.auth.BCryptAlgorithmBundle;
import com.tridium.nre.auth.GlibcMd5CryptAlgorithmBundle;
import com.tridium.nre.auth.GlibcSha256CryptAlgorithmBundle;
import com.tridium.nre.auth.GlibcSha512CryptAlgorithmBundle;
import com.tridium.nre.auth.QnxPlatformAlgorithmBundle;
import com.tridium.nre.auth.ScramAlgorithmBundle;
import com.tridium.nre.auth.ScramClient;
import com.tridium.nre.security.AesAlgorithmBundle;
import com.tridium.nre.security.EncryptionAlgorithmBundle;
import com.tridium.nre.security.KeyDerivationAlgorithmBundle;
import com.tridium.nre.security.NullAlgorithmBundle;
import com.tridium.nre.security.SecretBytes;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.net.HttpConnection;
import javax.baja.security.BUsernameAndPassword;

public class ScramAuthenticator
    extends Authenticator
{
  public ScramAuthenticator(String scramRealm, String scramAlgorithm)
  {
    this.realm = scramRealm;
    // Upper-cased so the switch below and every outgoing header use one spelling; for example
    // "scram-bcrypt" becomes "SCRAM-BCRYPT".
    this.scramType = scramAlgorithm.toUpperCase();
  }

  @Override
  public boolean setAuthorization(HttpConnection conn, String serverIndex)
    throws IOException
  {
    return setAuthorization(conn, serverIndex, null);
  }

  @Override
  public boolean setAuthorization(HttpConnection conn, String serverIndex, Properties props)
    throws IOException
  {
    // With no credentials the request goes out with no Authorization header, and false tells the
    // caller so.
    BUsernameAndPassword credentials = getUserAndPwd();
    if (credentials == null)
    {
      return false; // No authorization included
    }
    Properties wwwAuth = parseHeader(conn, "WWW-Authenticate");
    if (wwwAuth == null)
    {
      // No WWW-Authenticate, carry on
      return true;
    }
    // An absent action means the server is starting a new handshake. That selects the empty-string
    // case below.
    String action = wwwAuth.getProperty("action", "");

    switch (action)
    {
      // First round: builds "<type> action=sendClientFirstMessage clientFirstMessage=..." and
      // appends the key exchange terms. It also replaces any ScramClient left from an earlier
      // handshake.
      case "":
        {
          StringBuilder authorization = new StringBuilder();
          BUsernameAndPassword cred = getUserAndPwd();
          Object bundle;
          // The SCRAM type chosen in the constructor fixes the password hashing bundle. An unknown
          // type fails here, on the first round, rather than at construction.
          switch (scramType)
          {
            case "SCRAM-SHA512":
              bundle = QnxPlatformAlgorithmBundle.getInstance();
              break;
            case "SCRAM-GLIBC-MD5":
              bundle = GlibcMd5CryptAlgorithmBundle.getInstance();
              break;
            case "SCRAM-GLIBC-SHA256":
              bundle = GlibcSha256CryptAlgorithmBundle.getInstance();
              break;
            case "SCRAM-GLIBC-SHA512":
              bundle = GlibcSha512CryptAlgorithmBundle.getInstance();
              break;
            case "SCRAM-BCRYPT":
              bundle = BCryptAlgorithmBundle.getInstance();
              break;
            default:
              throw new UnsupportedOperationException("Unknown SCRAM type \"" + scramType + "\"");
          }
          scramClient = new ScramClient((ScramAlgorithmBundle) bundle, cred.getUsername(),
            AccessController.doPrivileged((PrivilegedAction<String>) cred.getPassword()::getValue));
          String clientFirstMessage = scramClient.createClientFirstMessage();
          authorization.append(scramType)
            .append(" ")
            .append("action=sendClientFirstMessage ")
            .append("clientFirstMessage=").append(clientFirstMessage);
          String clientKeyExchangeResponse = generateClientKeyExchangeResponse(wwwAuth);
          authorization.append(clientKeyExchangeResponse);
          conn.setRequestHeader("Authorization", authorization.toString());
          break;
        }
      case ACTION_SERVER_FIRST_SCRAM_MESSAGE:
        {
          String serverFirstMessage = wwwAuth.getProperty(KEY_SERVER_FIRST_SCRAM_MESSAGE);
          // The server-first round depends on the ScramClient created in the first round, so
          // arriving here first is rejected.
          if (scramClient == null)
          {
            throw new IllegalStateException("Attempting to do second step of " + scramType + " without data from first step.");
          }
          StringBuilder authorization = new StringBuilder();

          String clientFinalMessage = null;
          try
          {
            clientFinalMessage = scramClient.createClientFinalMessage(serverFirstMessage);
          }
          catch (AssertionError ae)
          {
            authenticationFailureMessage = LoginFailureCause.FIPS_PASSWORD_LENGTH.getDefaultFailureMessage();
            finalAuthorizationSet = true;
            return true;
          }

          {
            // Determine whether to request a key exchange from the response of the server
            String serverKeyExchangeConfirmation = wwwAuth.getProperty("keyExchangeConfirmation", "");
            if (logger.isLoggable(Level.FINER))
            {
              logger.finer("Received server key exchange confirmation: " + serverKeyExchangeConfirmation);
            }
            // The server's confirmation can override the choice made in the first round. Any value
            // other than "srp6" or "none" leaves doKeyExchange unchanged.
            switch (serverKeyExchangeConfirmation)
            {
              case "srp6":
                doKeyExchange = true;
                break;
              case "none":
                doKeyExchange = false;
                break;
            }
          }

          authorization.append(scramType)
            .append(" ")
            .append("action=sendClientFinalMessage ")
            .append("clientFinalMessage=").append(clientFinalMessage);
          conn.setRequestHeader("Authorization", authorization.toString());
          break;
        }
      case ACTION_SERVER_FINAL_SCRAM_MESSAGE:
        {
          String serverFinalMessage = wwwAuth.getProperty(KEY_SERVER_FINAL_SCRAM_MESSAGE);
          if (scramClient == null)
          {
            throw new IllegalStateException("Attempting to do second step of " + scramType + " without data from first step.");
          }
          byte[] A = null;
          // The SRP client is seeded with the SCRAM salted password, so it must be created before
          // the password bytes are released. The try block closes them after use.
          if (doKeyExchange)
          {
            // Initiate secure key exchange and get first srp message
            logger.finer("Initializing key exchange client.");
            keyExchangerClient = KeyExchange.makeClient(keyDerivationAlgorithmBundle);
            keyExchangerClient.init();
            try (SecretBytes sp = scramClient.getSaltedPassword())
            {
              logger.finer("Generating client first SRP message.");
              A = keyExchangerClient.doInitialStep(sp);
            }
          }
          // Checks the server's final SCRAM message. Only after this does the client send either
          // the SRP A value or the plain "A-OK" that ends the login.
          scramClient.processServerFinalMessage(serverFinalMessage);
          String authorization;
          if (doKeyExchange)
          {
            authorization = scramType + " action=sendClientFirstSrp6Message " +
              "keyExchangeClientA=" + Base64.getEncoder().encodeToString(A);
          }
          else
          {
            authorization = scramType + " A-OK";
          }
          conn.setRequestHeader("Authorization", authorization);
          break;
        }
      // Uses the exchanger created in the server-final round. This round therefore expects
      // doKeyExchange to have been true there.
      case ACTION_SERVER_FIRST_SRP6_MESSAGE:
        {
          String serverFirstSrp6Message = wwwAuth.getProperty(KEY_SERVER_FIRST_SRP6_MESSAGE);
          byte[] B = Base64.getDecoder().decode(serverFirstSrp6Message);
          logger.finer("Generating client final SRP message.");
          byte[] M1 = keyExchangerClient.doExchangeStep(B);
          String authorization = scramType + " action=sendClientFinalSrp6Message " +
            "keyExchangeM1=" + Base64.getEncoder().encodeToString(M1);
          conn.setRequestHeader("Authorization", authorization);
          break;
        }
      case ACTION_SERVER_FINAL_SRP6_MESSAGE:
        {
          String serverFinalSrp6Message = wwwAuth.getProperty(KEY_SERVER_FINAL_SRP6_MESSAGE);
          byte[] M2 = Base64.getDecoder().decode(serverFinalSrp6Message);
          // Processing M2 finishes the SRP exchange, which leaves the session key ready for
          // extractSessionKey.
          keyExchangerClient.doExchangeStep(M2);
          String authorization = scramType + " A-OK";
          conn.setRequestHeader("Authorization", authorization);
          finalAuthorizationSet = true;
          break;
        }
      // On failure the server's cause is URL-decoded when present; otherwise the message stays
      // null. In both cases the handshake is marked finished.
      case ACTION_SERVER_AUTH_FAILED:
        {
          authenticationFailureMessage = wwwAuth.getProperty(KEY_SERVER_AUTHN_FAILURE_CAUSE, null);
          if (authenticationFailureMessage != null)
          {
            authenticationFailureMessage = HttpUtil.decodeUrl(authenticationFailureMessage);
          }
          finalAuthorizationSet = true;
          break;
        }
    }

    // Every handled or unknown action returns true, meaning credentials were present, even when no
    // header was written.
    return true;
  }

  @Override
  public boolean finalAuthorizationSet()
  {
    return finalAuthorizationSet;
  }

  @Override
  public String getAuthenticationFailureMessage()
  {
    return authenticationFailureMessage;
  }

  @Override
  public String getAuthenticationRealmName()
  {
    return realm;
  }

  public String getAuthenticationScheme()
  {
    return scramType;
  }

  /**
   * False because each SCRAM round needs a new Authorization header built from the server's latest
   * challenge.
   */
  @Override
  public boolean canReuseAuthorizationHeader()
  {
    return false;
  }

  /**
   * Clears only the finished flag. The ScramClient, key exchange state and failure message are
   * replaced when later rounds run.
   */
  protected void reset()
  {
    finalAuthorizationSet = false;
  }

  @Override
  public boolean supportsSecureKeyExchange()
  {
    return true;
  }

  @Override
  public boolean keyExchangeEnabled()
  {
    return doKeyExchange;
  }

  @Override
  protected byte[] extractSessionKey()
  {
    // Hands out the key once and drops the exchanger, so a second call returns null until a new
    // exchange runs.
    if (keyExchangerClient != null)
    {
      byte[] sessionKey = keyExchangerClient.getKey();
      keyExchangerClient = null;
      return sessionKey;
    }
    return null;
  }

  @Override
  protected EncryptionAlgorithmBundle getEncryptionAlgorithmBundle()
  {
    return encryptionAlgorithmBundle;
  }

  /**
   * Builds the key exchange terms for the first round, starting with a space so they join the
   * SCRAM text. It also sets doKeyExchange and the two algorithm bundles as side effects. For
   * keyExchange=srp6 with no method or cipher lists, the method list becomes "srp6:", the "srp6"
   * bundle is tried, and AES-256 is chosen. The result is " keyExchange=srp6
   * keyExchangeMethod=srp6 keyExchangeCipher=<AES name>".
   */
  private String generateClientKeyExchangeResponse(Properties wwwAuth)
  {
    StringBuilder clientKeyExchangeResponse = new StringBuilder(" ");
    {
      // Determine whether to request a key exchange from the response of the server
      String serverKeyExchangeStatus = wwwAuth.getProperty("keyExchange", "");

      String serverKeyExchangeMethod = wwwAuth.getProperty("keyExchangeMethod", null);
      String serverKeyExchangeMethods = wwwAuth.getProperty("keyExchangeMethods", null);
      String serverKeyExchangeCiphers = wwwAuth.getProperty("keyExchangeCiphers", null);

      if (logger.isLoggable(Level.FINER))
      {
        logger.finer("Received server key exchange request: keyExchangeType: " + serverKeyExchangeStatus +
          " keyExchangeMethod: " + serverKeyExchangeMethod +
          " keyExchangeMethods: " + serverKeyExchangeMethods +
          " keyExchangeCiphers: " + serverKeyExchangeCiphers);
      }

      // Keep things simple by having a fallback when neither new or old style keyExchangeMethods
      // is specified
      if (serverKeyExchangeMethods == null)
      {
        // Older servers send only keyExchange. This maps that status to a one-entry method list,
        // with any other status treated as "none:".
        switch (serverKeyExchangeStatus)
        {
          case "srp6":
          case "nonePendingUser":
            serverKeyExchangeMethods = "srp6:";
            break;
          default:
          case "none":
            serverKeyExchangeMethods = "none:";
            break;
        }
      }
      // An unknown status adds no keyExchange term and turns the exchange off. The bundle checks
      // below can still turn it off later.
      switch (serverKeyExchangeStatus)
      {
        case "srp6":
          clientKeyExchangeResponse.append("keyExchange=srp6");
          doKeyExchange = true;
          break;
        case "nonePendingUser":
          // The server says the user is pending. The client answers with a confirmation request
          // and plans an exchange that the server-first round can later confirm or cancel.
          clientKeyExchangeResponse.append("keyExchange=nonePendingConfirmation");
          doKeyExchange = true;
          break;
        case "none":
          clientKeyExchangeResponse.append("keyExchange=none");
          doKeyExchange = false;
          break;
        default:
          doKeyExchange = false;
          break;
      }

      boolean oldSrp = false; // Whether using completely new methods or old "srp6" style

      // String.split drops the trailing empty entry, so "srp6:" yields just "srp6". The first name
      // whose bundle derives keys wins.
      String[] methods = serverKeyExchangeMethods.split(":");
      for (String method : methods)
      {
        CryptographicAlgorithmBundle bundle = CryptographicAlgorithmBundle.getInstance(method);
        if (bundle instanceof KeyDerivationAlgorithmBundle)
        {
          keyDerivationAlgorithmBundle = (KeyDerivationAlgorithmBundle) bundle;
          // Records whether the server used the original "srp6" name. That decides the default
          // cipher and the method name sent back.
          oldSrp = "srp6".equals(method);
          break;
        }
      }
      if (serverKeyExchangeCiphers != null)
      {
        // Same first-match rule for ciphers. If nothing matches, the bundle chosen in any earlier
        // call is kept.
        String[] ciphers = serverKeyExchangeCiphers.split(":");
        for (String cipher : ciphers)
        {
          CryptographicAlgorithmBundle bundle = CryptographicAlgorithmBundle.getInstance(cipher);
          if (bundle instanceof EncryptionAlgorithmBundle)
          {
            encryptionAlgorithmBundle = (EncryptionAlgorithmBundle) bundle;
            break;
          }
        }
      }
      else if (oldSrp) // Old API
      {
        encryptionAlgorithmBundle = AesAlgorithmBundle.make(256);
      }

      // If key derivation bundle or encryption bundle not available, do not do key exchange
      if (keyDerivationAlgorithmBundle == null || encryptionAlgorithmBundle == null)
      {
        clientKeyExchangeResponse.append(" keyExchangeMethod=").append(NullAlgorithmBundle.getInstance().getAlgorithmName());
        doKeyExchange = false;
      }
      else
      {
        // Old-style servers get back the literal "srp6" they sent, not the bundle's own algorithm
        // name.
        String exchangeMethod = oldSrp ? "srp6" : keyDerivationAlgorithmBundle.getAlgorithmName();
        clientKeyExchangeResponse.append(" keyExchangeMethod=").append(exchangeMethod);
        clientKeyExchangeResponse.append(" keyExchangeCipher=").append(encryptionAlgorithmBundle.getAlgorithmName());
      }
      if (logger.isLoggable(Level.FINER))
      {
        logger.finer("Sent client key exchange response: " + clientKeyExchangeResponse);
      }
    }

    return clientKeyExchangeResponse.toString();
  }


  private static final String ACTION_SERVER_FIRST_SCRAM_MESSAGE = "sendServerFirstMessage";
  private static final String ACTION_SERVER_FINAL_SCRAM_MESSAGE = "sendServerFinalMessage";
  private static final String ACTION_SERVER_FIRST_SRP6_MESSAGE = "sendServerFirstSrp6Message";
  private static final String ACTION_SERVER_FINAL_SRP6_MESSAGE = "sendServerFinalSrp6Message";
  private static final String ACTION_SERVER_AUTH_FAILED = "authenticationFailed";

  private static final String KEY_SERVER_FIRST_SCRAM_MESSAGE = "serverFirstMessage";
  private static final String KEY_SERVER_FINAL_SCRAM_MESSAGE = "serverFinalMessage";
  private static final String KEY_SERVER_FIRST_SRP6_MESSAGE = "keyExchangeServerB";
  private static final String KEY_SERVER_FINAL_SRP6_MESSAGE = "keyExchangeM2";
  private static final String KEY_SERVER_AUTHN_FAILURE_CAUSE = "authnFailureCause";

  private Logger logger = Logger.getLogger("platform.keyExchange");
  private final String realm;
  private final String scramType;
  private ScramClient scramClient;
  private boolean finalAuthorizationSet = false;
  private String authenticationFailureMessage = null;

  /**
   * Created in the server-final round and consumed by the SRP rounds. extractSessionKey clears it
   * once the key is taken.
   */
  IKeyExchanger keyExchangerClient;
  /**
   * Set in the first round, possibly changed by the server's confirmation, and read to decide
   * whether the SRP rounds take place.
   */
  boolean doKeyExchange = false;
  KeyDerivationAlgorithmBundle keyDerivationAlgorithmBundle;
  EncryptionAlgorithmBundle encryptionAlgorithmBundle;

}
