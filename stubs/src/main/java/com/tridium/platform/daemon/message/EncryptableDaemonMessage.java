// Stand-in for the host framework: a daemon message whose content is protected by a shared secret key of the session.
package com.tridium.platform.daemon.message;

import javax.baja.nre.security.SharedSecretKey;

public abstract class EncryptableDaemonMessage extends XmlResponseMessage
{
  protected EncryptableDaemonMessage(String messageString, String method) { super(messageString, method); }

  public boolean requiresSharedKey() { return sharedKey == null; }
  public void setSharedKey(SharedSecretKey key) { this.sharedKey = key; }
  public SharedSecretKey getSharedKey() { return sharedKey; }

  private SharedSecretKey sharedKey;
}
