package com.tridium.platform.daemon;

import java.io.IOException;
import java.util.Properties;

import javax.baja.naming.BHost;
import javax.baja.net.HttpConnection;
import javax.baja.security.AuthenticationRealm;
import javax.baja.security.BICredentials;
import javax.baja.security.BUsernameAndPassword;

import com.tridium.nre.security.EncryptionAlgorithmBundle;

/**
 * Authenticator sets the Authorization header of daemon requests for the scheme that the daemon's
 * challenge (WWW-Authenticate) names.
 */
public abstract class Authenticator
  implements AuthenticationRealm
{
  /**
   * The authenticator for the challenge of the connection's answer. Credentials of the previous
   * authenticator carry over.
   */
  public static Authenticator make(Authenticator prev, BHost host, int port, String absOrd, HttpConnection conn)
  {
    String challenge = conn.getResponseHeader("WWW-Authenticate");
    if (challenge == null)
      throw new IllegalArgumentException("No authentication challenge from " + host + ":" + port);
    String scheme = challenge.trim().split("\\s+")[0];
    if (!scheme.toUpperCase().startsWith("SCRAM-"))
      throw new IllegalArgumentException("Unsupported authentication scheme \"" + scheme + "\" at " + absOrd);
    Properties p = parseHeader(challenge);
    Authenticator a = new ScramAuthenticator(p.getProperty("realm", absOrd), scheme);
    if (prev != null && prev.hasCredentials())
      a.setCredentials(prev.getCredentials());
    // a refused login's challenge carries why (authnFailureCause): the new authenticator takes it as its failure message
    if ("authenticationFailed".equals(p.getProperty("action")))
      try { a.setAuthorization(conn, absOrd); } catch (IOException e) { throw new IllegalArgumentException(e.getMessage(), e); }
    return a;
  }

  /** The properties of every value of a response header. */
  public static Properties parseHeader(HttpConnection conn, String name)
  {
    String[] values = conn.getResponseHeaders(name);
    if (values.length == 0) return null;
    Properties p = new Properties();
    for (String v : values) p.putAll(parseHeader(v));
    return p;
  }

  /**
   * The key=value tokens of a header, split on white space at the first '='. A token without '='
   * after the first is joined to the value before it; a first token without '=' is the scheme.
   * Values keep their trailing text, so "ID=ab12; Path=/" gives ID "ab12;" and Path "/". Null
   * for no header.
   */
  public static Properties parseHeader(String header)
  {
    if (header == null) return null;
    Properties p = new Properties();
    String last = null;
    String[] tokens = header.trim().split("\\s+");
    for (int i = 0; i < tokens.length; ++i)
    {
      int eq = tokens[i].indexOf('=');
      if (eq > 0)
        p.setProperty(last = tokens[i].substring(0, eq), tokens[i].substring(eq + 1));
      else if (i == 0)
        p.setProperty("scheme", tokens[i]);
      else if (last != null)
        p.setProperty(last, p.getProperty(last) + " " + tokens[i]);
    }
    return p;
  }

  public abstract boolean setAuthorization(HttpConnection conn, String uri) throws IOException;
  public abstract boolean setAuthorization(HttpConnection conn, String uri, Properties props) throws IOException;
  public abstract boolean finalAuthorizationSet();
  public abstract String getAuthenticationFailureMessage();
  public abstract boolean canReuseAuthorizationHeader();
  public boolean supportsSecureKeyExchange() { return false; }
  public boolean keyExchangeEnabled() { return false; }
  protected byte[] extractSessionKey() { return null; }
  protected EncryptionAlgorithmBundle getEncryptionAlgorithmBundle() { return null; }
  protected void reset() {}

  public BICredentials makeCredentials() { return new BUsernameAndPassword(); }
  public BICredentials getCredentials() { return credentials; }
  public boolean hasCredentials() { return credentials != null; }

  public void setCredentials(BICredentials credentials)
  {
    this.credentials = credentials;
    reset();
  }

  public BUsernameAndPassword getUserAndPwd()
  {
    return credentials instanceof BUsernameAndPassword ? (BUsernameAndPassword)credentials : null;
  }

  private BICredentials credentials;
}
