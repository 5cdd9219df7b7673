// Stand-in for the host framework: SRP-6a key exchange (2048-bit group of RFC 5054), client and server side.
// The client's secret is the SCRAM salted password; the server holds the verifier g^x.
package com.tridium.crypto.core.exchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.tridium.nre.security.KeyDerivationAlgorithmBundle;
import com.tridium.nre.security.SecretBytes;

public final class KeyExchange
{
  static final BigInteger N = new BigInteger(
    "AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050A37329CBB4A099ED8193E0757767A13DD52312AB4B03310D" +
    "CD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05FBD5FAAAE82918A9962F0B93B855F97993EC975EEAA80D740ADBF4FF74" +
    "7359D041D5C33EA71D281E446B14773BCA97B43A23FB801676BD207A436C6481F1D2B9078717461A5B9D32E688F87748544523B524B0D57D" +
    "5EA77A2775D2ECFA032CFBDBF52FB3786160279004E57AE6AF874E7303CE53299CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB6" +
    "94B5C803D89F7AE435DE236D525F54759B65E372FCD68EF20FA7111F9E4AFF73", 16);
  static final BigInteger G = BigInteger.valueOf(2);

  public static IKeyExchanger makeClient(KeyDerivationAlgorithmBundle bundle) { return new Side(bundle.getHashAlgorithm(), false, null); }

  /** The server side, holding the verifier of the client's secret. */
  public static IKeyExchanger makeServer(KeyDerivationAlgorithmBundle bundle, byte[] secret) { return new Side(bundle.getHashAlgorithm(), true, secret); }

  private static final class Side implements IKeyExchanger
  {
    Side(String hash, boolean server, byte[] secret) { this.hash = hash; this.server = server; this.secret = secret; }

    public void init() { e = new BigInteger(256, new SecureRandom()); }

    /** Client: takes its secret, gives A. Server: takes A, gives B. */
    public byte[] doInitialStep(SecretBytes in)
    {
      if (!server)
      {
        x = new BigInteger(1, h(in.get()));
        a = G.modPow(e, N);
        return bytes(a);
      }
      a = new BigInteger(1, in.get());
      x = new BigInteger(1, h(secret));
      BigInteger v = G.modPow(x, N);
      b = k().multiply(v).add(G.modPow(e, N)).mod(N);
      BigInteger u = new BigInteger(1, h(bytes(a), bytes(b)));
      key = h(bytes(a.multiply(v.modPow(u, N)).modPow(e, N)));
      return bytes(b);
    }

    /** Client: takes B, gives M1; then takes M2 and checks it. Server: takes M1, checks it, gives M2. */
    public byte[] doExchangeStep(byte[] in)
    {
      if (server)
      {
        byte[] m1 = h(bytes(a), bytes(b), key);
        if (!MessageDigest.isEqual(m1, in)) throw new SecurityException("Key exchange proof M1 does not match");
        return h(bytes(a), m1, key);
      }
      if (m1 == null)
      {
        b = new BigInteger(1, in);
        if (b.mod(N).signum() == 0) throw new SecurityException("Invalid B");
        BigInteger u = new BigInteger(1, h(bytes(a), bytes(b)));
        BigInteger s = b.subtract(k().multiply(G.modPow(x, N))).mod(N).modPow(e.add(u.multiply(x)), N);
        key = h(bytes(s));
        return m1 = h(bytes(a), bytes(b), key);
      }
      if (!MessageDigest.isEqual(h(bytes(a), m1, key), in)) throw new SecurityException("Key exchange proof M2 does not match");
      return null;
    }

    public byte[] getKey() { return key; }

    private BigInteger k() { return new BigInteger(1, h(bytes(N), bytes(G))); }

    private byte[] h(byte[]... parts)
    {
      try
      {
        MessageDigest d = MessageDigest.getInstance(hash);
        for (byte[] p : parts) d.update(p);
        return d.digest();
      }
      catch (java.security.NoSuchAlgorithmException ex) { throw new IllegalStateException(ex); }
    }

    private static byte[] bytes(BigInteger i) { return i.toByteArray(); }

    private final String hash;
    private final boolean server;
    private final byte[] secret;
    private BigInteger e, x, a, b;
    private byte[] key, m1;
  }

  private KeyExchange() {}
}
