// Stand-in for the host framework: a fox circuit, a stream of messages both ways for one command. On the client
// each writeMessage sends the message over the channel at once and keeps the server half's answers for readMessage.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public class FoxCircuit
{
  public interface Link { FoxMessage[] exchange(String command, FoxMessage[] sent) throws Exception; }

  public FoxCircuit(String command, Link link) { this.command = command == null ? null : command.intern(); this.link = link; }

  public String command;

  public synchronized void writeMessage(FoxMessage m) throws IOException
  {
    if (closed) throw new IOException("Circuit " + command + " closed");
    if (link == null) { out.add(m); return; }
    try { for (FoxMessage a : link.exchange(command, new FoxMessage[] { m })) in.add(a); }
    catch (IOException e) { throw e; }
    catch (Exception e) { throw new IOException(e.getMessage(), e); }
  }

  public synchronized FoxMessage readMessage() throws IOException
  {
    if (in.isEmpty()) throw new IOException("Circuit " + command + " closed");
    return in.poll();
  }

  /** Ends the circuit: answers not yet read are dropped, and nothing more is sent. */
  public synchronized void close() { closed = true; in.clear(); }
  private boolean closed;

  /** The server half: the messages the client sent, and what was written in answer. */
  public void deliver(FoxMessage[] sent) { for (FoxMessage m : sent) in.add(m); }
  public synchronized FoxMessage[] written() { FoxMessage[] r = out.toArray(new FoxMessage[0]); out.clear(); return r; }

  private final Link link;
  private final Deque<FoxMessage> in = new ArrayDeque<>(), out = new ArrayDeque<>();
}
