// Stand-in for the host framework: a request to the platform daemon, sent as "<messageString>" with a method.
package com.tridium.platform.daemon.message;

import java.io.IOException;
import java.io.OutputStream;

import com.tridium.net.HttpUtil;

public abstract class DaemonMessage
{
  protected DaemonMessage(String messageString, String method) { this.messageString = messageString; this.method = method; }

  public String getMessageString() { return messageString; }
  public String getMethod() { return method; }

  /** A message that changes the daemon's state carries the session's CSRF token. */
  public boolean isStateChangeMessage() { return !method.equals("GET") || stateChange; }
  public int getConnectionFlags() { return 0; }

  /** Writes the body of a POST message. */
  public void write(OutputStream out) throws IOException {}

  protected static String q(Object o) { return HttpUtil.encodeUrl(String.valueOf(o)); }

  protected boolean stateChange;
  private final String messageString;
  private final String method;
}
