package com.tridium.platform.daemon;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.baja.platform.ICancelHint;

import com.tridium.platform.daemon.message.FileTransferMessage;

/**
 * DaemonFileUtil sends files to a daemon.
 */
public class DaemonFileUtil
{
  /** Posts the message's files; a daemon error is thrown. */
  public static void transfer(BDaemonSession session, FileTransferMessage msg, ICancelHint cancelHint)
    throws Exception
  {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    msg.write(body);
    try (OutputStream out = session.getOutputStream(msg, body.size(), cancelHint))
    {
      if (out == null) throw new java.net.ConnectException("Cannot transfer files to " + session.getAddressString());
      body.writeTo(out);
    }
  }

  /** Posts the message's files for a widget (040): as transfer, shown busy on the owner. */
  public static void transfer(BDaemonSession session, FileTransferMessage msg, ICancelHint cancelHint, javax.baja.ui.BWidget owner)
    throws Exception
  {
    if (owner != null) owner.enterBusy();
    try { transfer(session, msg, cancelHint); }
    finally { if (owner != null) owner.exitBusy(); }
  }

  /** A file size as the views show it: bytes, KB or MB. */
  public static String fileSize(long bytes)
  {
    if (bytes < 1024) return bytes + " bytes";
    if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
    return String.format("%.1f MB", bytes / (1024.0 * 1024));
  }
}
