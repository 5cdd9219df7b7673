// Stand-in for the host framework: one side of a key exchange.
package com.tridium.crypto.core.exchange;

import com.tridium.nre.security.SecretBytes;

public interface IKeyExchanger
{
  void init();
  byte[] doInitialStep(SecretBytes secret);
  byte[] doExchangeStep(byte[] in);
  byte[] getKey();
}
