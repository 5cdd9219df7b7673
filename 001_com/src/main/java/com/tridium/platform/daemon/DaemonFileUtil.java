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
}
