// Stand-in for the host framework: changes the platform's system passphrase; the body (old and new passphrase) is sent under the shared secret key.
package com.tridium.platform.daemon.message;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import javax.baja.nre.security.SharedSecretKey;
import javax.baja.security.BPassword;

public class SystemPasswordMessage extends EncryptableDaemonMessage
{
  public SystemPasswordMessage(BPassword newPassword, BPassword oldPassword, boolean resetOnly, SharedSecretKey key)
  {
    super("systemPassword?resetOnly=" + resetOnly, "POST");
    this.newPassword = newPassword;
    this.oldPassword = oldPassword;
    setSharedKey(key);
  }

  public void write(OutputStream out) throws IOException
  {
    String body = "old=" + q(oldPassword.getValue()) + "&new=" + q(newPassword.getValue()) + "&key=" + q(getSharedKey().getName());
    out.write(body.getBytes(StandardCharsets.UTF_8));
  }

  private final BPassword newPassword;
  private final BPassword oldPassword;

  /** Asks whether the system passphrase is still the default one (040). */
  public SystemPasswordMessage() { super("systemPassword", "GET"); newPassword = null; oldPassword = null; }
}
