// Stand-in for the host framework: tells the daemon to derive the named shared secret from the session key,
// proving the client holds it by an HMAC of the name under the secret.
package com.tridium.platform.daemon.message;

import javax.baja.nre.security.SharedSecretKey;

public class InitializeSharedSecretKeyMessage extends XmlResponseMessage
{
  public InitializeSharedSecretKeyMessage(SharedSecretKey key)
  {
    super("sharedKey?name=" + q(key.getName()) + "&proof=" + proof(key), "GET");
    stateChange = true;
  }

  public static String proof(SharedSecretKey key)
  {
    try
    {
      javax.crypto.Mac m = javax.crypto.Mac.getInstance("HmacSHA256");
      m.init(new javax.crypto.spec.SecretKeySpec(key.getKey(), "HmacSHA256"));
      return java.util.HexFormat.of().formatHex(m.doFinal(key.getName().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }
    catch (java.security.GeneralSecurityException e) { throw new IllegalStateException(e); }
  }
}
