// Stand-in for the host framework: asks the daemon for a system log's text ("command" or "command!log path").
package com.tridium.platform.daemon.message;

public class GetSystemLogMessage extends DaemonMessage
{
  public GetSystemLogMessage(String log) { super("systemLog?name=" + q(log), "GET"); }
}
