/*
 * Decodes the base32 secret once in the constructor and keeps it as the HMAC key. checkToken then
 * computes the code for the current step and for its neighbours on both sides, and compares each
 * with the given token.
 */
package com.tridium.gauth;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.baja.sys.Clock;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks time-based one-time tokens (RFC 6238: HMAC-SHA1, 30-second steps, six digits) made from a
 * base32 secret. A token of the step before or after the current one is also accepted.
 */
public class GoogleAuthenticator
{
  public GoogleAuthenticator(String secret)
  {
    this.key = base32(secret);
  }

  public boolean checkToken(long token)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    // Uses the station Clock. For example, 90,000 ms gives step 3, which is checked together with
    // steps 2 and 4.
    long step = Clock.millis() / 1000 / STEP_SECONDS;
    for (long s = step - WINDOW; s <= step + WINDOW; s++)
    {
      if (code(s) == token)
        return true;
    }
    return false;
  }

  private long code(long step)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    // A new Mac is made and keyed on every call, so no Mac state is shared between calls.
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(key, "HmacSHA1"));
    byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
    // The low four bits of the last byte choose an offset from 0 to 15. The SHA-1 result has 20
    // bytes, so offset + 3 always stays inside it.
    int off = h[h.length - 1] & 0xF;
    // Masking the top bit keeps the int non-negative. The remainder by one million leaves six
    // digits, and a code with leading zeros is compared as the smaller number.
    int bin = ((h[off] & 0x7F) << 24) | ((h[off + 1] & 0xFF) << 16) | ((h[off + 2] & 0xFF) << 8) | (h[off + 3] & 0xFF);
    return bin % 1_000_000;
  }

  /** Decodes base32 (RFC 4648), ignoring spaces, padding and case. */
  private static byte[] base32(String s)
  {
    String t = s.replace(" ", "").replace("=", "").toUpperCase();
    // Each character carries 5 bits, so 16 characters give 80 bits, which is 10 bytes. Leftover
    // bits short of a full byte are dropped.
    ByteBuffer out = ByteBuffer.allocate(t.length() * 5 / 8);
    int buf = 0, bits = 0;
    for (char c : t.toCharArray())
    {
      int v = ALPHABET.indexOf(c);
      // Any character outside the alphabet, including 0, 1, 8, 9 and punctuation, makes the
      // constructor throw.
      if (v < 0) throw new IllegalArgumentException("Invalid base32 secret");
      buf = (buf << 5) | v;
      bits += 5;
      if (bits >= 8)
      {
        // The cast to byte keeps only the 8 bits just completed, so older bits left higher in buf
        // have no effect even after the shifts push them out of the int.
        out.put((byte)(buf >> (bits - 8)));
        bits -= 8;
      }
    }
    return out.array();
  }

  private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
  private static final int STEP_SECONDS = 30;
  private static final int WINDOW = 1;
  private final byte[] key;
}
