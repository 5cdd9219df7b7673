// Stand-in for the host framework: a fox request message: a command and named fields.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxRequest extends FoxMessage
{
  public FoxRequest(String command) { this.command = command == null ? null : command.intern(); }

  public String command;
}
