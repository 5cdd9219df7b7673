// Stand-in for the host framework: the client side of SCRAM (RFC 5802). The messages are sent base64-encoded (URL form),
// so that they fit in one header token.
package com.tridium.nre.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import com.tridium.nre.security.SecretBytes;

public class ScramClient
{
  public ScramClient(ScramAlgorithmBundle bundle, String user, String password) { this.bundle = bundle; this.user = user; this.password = password; }

  public String createClientFirstMessage()
  {
    byte[] n = new byte[18];
    new SecureRandom().nextBytes(n);
    nonce = Base64.getEncoder().encodeToString(n);
    bare = "n=" + user.replace("=", "=3D").replace(",", "=2C") + ",r=" + nonce;
    return enc("n,," + bare);
  }

  public String createClientFinalMessage(String serverFirst)
  {
    String sf = dec(serverFirst);
    String r = attr(sf, "r"), s = attr(sf, "s"), i = attr(sf, "i");
    if (r == null || !r.startsWith(nonce) || s == null || i == null) throw new SecurityException("Invalid server-first message");
    salted = bundle.saltPassword(password, Base64.getDecoder().decode(s), Integer.parseInt(i));
    String noProof = "c=biws,r=" + r;
    authMessage = bare + "," + sf + "," + noProof;
    byte[] clientKey = bundle.hmac(salted, b("Client Key"));
    byte[] sig = bundle.hmac(bundle.hash(clientKey), b(authMessage));
    byte[] proof = clientKey.clone();
    for (int k = 0; k < proof.length; ++k) proof[k] ^= sig[k];
    return enc(noProof + ",p=" + Base64.getEncoder().encodeToString(proof));
  }

  /** Checks the server's signature; throws when the server does not know the password. */
  public void processServerFinalMessage(String serverFinal)
  {
    String sf = dec(serverFinal);
    if (attr(sf, "e") != null) throw new SecurityException("Server error: " + attr(sf, "e"));
    byte[] expected = bundle.hmac(bundle.hmac(salted, b("Server Key")), b(authMessage));
    String v = attr(sf, "v");
    if (v == null || !MessageDigest.isEqual(expected, Base64.getDecoder().decode(v))) throw new SecurityException("Server signature does not match");
  }

  public SecretBytes getSaltedPassword() { return new SecretBytes(salted, true); }

  public static String attr(String msg, String key)
  {
    for (String p : msg.split(",")) if (p.startsWith(key + "=")) return p.substring(key.length() + 1);
    return null;
  }

  public static String enc(String s) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b(s)); }
  public static String dec(String s) { return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8); }
  private static byte[] b(String s) { return s.getBytes(StandardCharsets.UTF_8); }

  private final ScramAlgorithmBundle bundle;
  private final String user, password;
  private String nonce, bare, authMessage;
  private byte[] salted;
}
