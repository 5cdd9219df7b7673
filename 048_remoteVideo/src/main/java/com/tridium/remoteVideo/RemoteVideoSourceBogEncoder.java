package com.tridium.remoteVideo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

import javax.baja.io.ValueDocEncoder;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/**
 * Writes a video source as a BRemoteVideoSource document: the ancestors of the
 * source (the top of the stack is the driver network) as plain new instances of
 * their types, nested by name, and a copy of the source at the bottom.
 */
public class RemoteVideoSourceBogEncoder extends ValueDocEncoder
{
  public RemoteVideoSourceBogEncoder(OutputStream out, Context cx)
  {
    super(out, cx);
  }

  public void encodeVideoSource(Stack ancestry, BComponent src) throws IOException
  {
    BRemoteVideoSource container = new BRemoteVideoSource();
    BComponent cur = container;
    Stack path = (Stack)ancestry.clone();
    while (!path.isEmpty())
    {
      BComponent ancestor = (BComponent)path.pop();
      BValue existing = cur.get(ancestor.getName());
      BComponent next;
      if (existing instanceof BComponent)
        next = (BComponent)existing;
      else
      {
        next = (BComponent)ancestor.getType().getInstance();
        cur.add(ancestor.getName(), next);
      }
      cur = next;
    }
    if (cur.get(src.getName()) == null)
      cur.add(src.getName(), src.newCopy(true));
    encodeDocument(container);
  }
}
