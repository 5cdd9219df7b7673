// Stand-in for the host framework: the server side of SCRAM (RFC 5802), messages base64-encoded as ScramClient sends them.
// The user's password comes from the key factory; an unknown user gets a random one, so the proof fails.
package com.tridium.nre.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

public class ScramServer
{
  /** Gives the password of a user, or null when there is no such user. */
  public interface UserKeyFactory
  {
    String getPassword(String username);
  }

  public ScramServer(ScramAlgorithmBundle bundle, UserKeyFactory keys) { this.bundle = bundle; this.keys = keys; }

  public static String extractUsername(String clientFirst)
  {
    String n = ScramClient.attr(ScramClient.dec(clientFirst), "n");
    return n == null ? null : n.replace("=2C", ",").replace("=3D", "=");
  }

  public String createServerFirstMessage(String clientFirst)
  {
    String cf = ScramClient.dec(clientFirst);
    bare = cf.substring(cf.indexOf(",n=") + 1);
    String user = extractUsername(clientFirst);
    byte[] salt = bundle.hash(("salt:" + user).getBytes(StandardCharsets.UTF_8));
    byte[] n = new byte[18];
    RANDOM.nextBytes(n);
    nonce = ScramClient.attr(bare, "r") + Base64.getEncoder().encodeToString(n);
    serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
    String password = keys.getPassword(user);
    if (password == null) { byte[] r = new byte[16]; RANDOM.nextBytes(r); password = Base64.getEncoder().encodeToString(r); }
    salted = bundle.saltPassword(password, salt, ITERATIONS);
    return ScramClient.enc(serverFirst);
  }

  /** Checks the client's proof; the answer carries the server's signature. Throws when the proof is wrong. */
  public String createServerFinalMessage(String clientFinal)
  {
    String cf = ScramClient.dec(clientFinal);
    String p = ScramClient.attr(cf, "p");
    if (serverFirst == null || p == null || !nonce.equals(ScramClient.attr(cf, "r"))) throw new SecurityException("Invalid client-final message");
    String auth = bare + "," + serverFirst + "," + cf.substring(0, cf.lastIndexOf(",p="));
    byte[] storedKey = bundle.hash(bundle.hmac(salted, b("Client Key")));
    byte[] sig = bundle.hmac(storedKey, b(auth));
    byte[] clientKey = Base64.getDecoder().decode(p);
    if (clientKey.length != sig.length) throw new SecurityException("Invalid proof");
    for (int k = 0; k < clientKey.length; ++k) clientKey[k] ^= sig[k];
    if (!MessageDigest.isEqual(bundle.hash(clientKey), storedKey)) throw new SecurityException("Invalid credentials");
    authenticated = true;
    return ScramClient.enc("v=" + Base64.getEncoder().encodeToString(bundle.hmac(bundle.hmac(salted, b("Server Key")), b(auth))));
  }

  public boolean isAuthenticated() { return authenticated; }

  private static byte[] b(String s) { return s.getBytes(StandardCharsets.UTF_8); }

  private static final int ITERATIONS = 4096;
  private static final SecureRandom RANDOM = new SecureRandom();
  private final ScramAlgorithmBundle bundle;
  private final UserKeyFactory keys;
  private String bare, nonce, serverFirst;
  private byte[] salted;
  private boolean authenticated;
}
