// Stand-in for a KNXnet/IP gateway (tunnelling server) with a KNX bus behind it, on a UDP port of this machine.
package standin.knx;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the KNXnet/IP core requests (search, description, connect, connection state,
 * disconnect) and tunnels cEMI frames: each L_Data.req is acknowledged and confirmed, a group
 * write stores the value of the group address on the bus, and a group read of a stored address is
 * answered with an L_Data.ind group response. Lines on standard input put bus traffic on the
 * connections: "write <group> <hex bytes>" or "write <group> :<6-bit value>"; "read <group>" prints the
 * stored value.
 * <p>
 * Arguments: [address [port [group=hex | group=:n ...]]], default 127.0.0.2 3671.
 */
public final class KnxIpGateway implements Runnable
{
  public static void main(String[] args) throws Exception
  {
    KnxIpGateway gw = new KnxIpGateway(args.length > 0 ? args[0] : "127.0.0.2", args.length > 1 ? Integer.parseInt(args[1]) : 3671);
    for (int i = 2; i < args.length; ++i) gw.set(args[i]);
    new Thread(gw, "KnxIpGateway").start();
    System.out.println("KNXnet/IP gateway stand-in on " + gw.socket.getLocalSocketAddress());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; )
    {
      String[] t = line.trim().split("\\s+");
      if (t.length == 3 && t[0].equals("write")) gw.write(t[1], t[2]);
      else if (t.length == 2 && t[0].equals("read")) System.out.println(t[1] + " = " + (gw.get(t[1]) == null ? "none" : java.util.HexFormat.of().formatHex(gw.get(t[1]))));
      else if (t[0].equals("quit")) break;
      else if (!line.isBlank()) System.out.println("write <group> <hex> | write <group> :<n> | read <group> | quit");
    }
    gw.close();
  }

  public KnxIpGateway(String address, int port) throws SocketException
  {
    socket = new DatagramSocket(new InetSocketAddress(address, port));
  }

  public void close() { socket.close(); }
  public int getPort() { return socket.getLocalPort(); }

  /** Stores "group=hex" (data bytes) or "group=:n" (a value of up to 6 bits, sent in the compact form). */
  public void set(String assignment)
  {
    String[] kv = assignment.split("=", 2);
    values.put(group(kv[0]), kv[1].startsWith(":") ? new byte[] { (byte)(Integer.parseInt(kv[1].substring(1)) & 0x3f) }
      : java.util.HexFormat.of().parseHex(kv[1]));
    compact.put(group(kv[0]), kv[1].startsWith(":"));
  }

  /** A bus device writes the value (hex bytes, or ":n" compact) to the group: every connection hears it. */
  public void write(String group, String value) throws IOException
  {
    set(group + "=" + value);
    indicate(group(group), 0x80);
  }

  /** The number of KNXnet/IP frames received so far. */
  public int getFramesReceived() { return frames.get(); }

  /** The stored data bytes of the group, or null. */
  public byte[] get(String group) { return values.get(group(group)); }

  public void run()
  {
    byte[] buf = new byte[512];
    while (!socket.isClosed())
    {
      try
      {
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        socket.receive(p);
        frames.incrementAndGet();
        handle(java.util.Arrays.copyOf(p.getData(), p.getLength()));
      }
      catch (IOException | RuntimeException e)
      {
        if (!socket.isClosed()) System.out.println("gateway: " + e);
      }
    }
  }

////////////////////////////////////////////////////////////////
// Requests
////////////////////////////////////////////////////////////////

  private void handle(byte[] f) throws IOException
  {
    if (f.length < 6 || f[0] != 6 || f[1] != 0x10) return;
    int service = u16(f, 2);
    switch (service)
    {
      case 0x0201: send(frame(0x0202, hpai(), deviceDib(), servicesDib()), hpaiAt(f, 6)); break;
      case 0x0203: send(frame(0x0203 + 1, deviceDib(), servicesDib()), hpaiAt(f, 6)); break;
      case 0x0205:
      {
        InetSocketAddress control = hpaiAt(f, 6), data = hpaiAt(f, 14);
        int type = f[23] & 0xff;
        if (type != 4) { send(frame(0x0206, new byte[] { 0, 0x22 }), control); break; }
        int channel = nextChannel++ & 0xff;
        channels.values().removeIf(c -> c.data.equals(data)); // a client that connects again drops its old tunnel
        channels.put(channel, new Channel(data));
        send(frame(0x0206, new byte[] { (byte)channel, 0 }, hpai(), new byte[] { 4, 4, 0x11, (byte)0xfa }), control);
        break;
      }
      case 0x0207:
        send(frame(0x0208, new byte[] { f[6], (byte)(channels.containsKey(f[6] & 0xff) ? 0 : 0x21) }), hpaiAt(f, 8));
        break;
      case 0x0209:
        send(frame(0x020a, new byte[] { f[6], (byte)(channels.remove(f[6] & 0xff) != null ? 0 : 0x21) }), hpaiAt(f, 8));
        break;
      case 0x0420: tunnel(f); break;
      default: break; // acks of our requests and responses need no answer
    }
  }

  private void tunnel(byte[] f) throws IOException
  {
    int channel = f[7] & 0xff, seq = f[8] & 0xff;
    Channel c = channels.get(channel);
    if (c == null) return;
    send(frame(0x0421, new byte[] { 4, (byte)channel, (byte)seq, 0 }), c.data);
    byte[] cemi = java.util.Arrays.copyOfRange(f, 10, f.length);
    if ((cemi[0] & 0xff) != 0x11) return;
    // confirm: the same frame as L_Data.con, with the confirm bit of ctrl1 clear (ok)
    byte[] con = cemi.clone();
    con[0] = 0x2e;
    con[2 + (cemi[1] & 0xff)] &= ~0x01;
    c.request(this, con);
    int at = 2 + (cemi[1] & 0xff);
    if ((cemi[at + 1] & 0x80) == 0) return; // not a group destination
    int dest = u16(cemi, at + 4), len = cemi[at + 6] & 0xff;
    int apci = ((cemi[at + 7] & 0x03) << 8) | (cemi[at + 8] & 0xc0);
    if (apci == 0x80)
    {
      boolean small = len == 1;
      values.put(dest, small ? new byte[] { (byte)(cemi[at + 8] & 0x3f) } : java.util.Arrays.copyOfRange(cemi, at + 9, at + 8 + len));
      compact.put(dest, small);
      System.out.println("bus: write " + (dest >> 11) + "/" + ((dest >> 8) & 7) + "/" + (dest & 0xff) + " = " + java.util.HexFormat.of().formatHex(values.get(dest)));
      indicate(dest, 0x80, channel);
    }
    else if (apci == 0x00 && values.containsKey(dest))
      indicate(dest, 0x40);
  }

  /** Puts a group telegram (0x80 write, 0x40 response) of the stored value on every connection. */
  void indicate(int dest, int apci) throws IOException { indicate(dest, apci, -1); }

  private void indicate(int dest, int apci, int except) throws IOException
  {
    byte[] v = values.get(dest);
    boolean small = compact.getOrDefault(dest, false);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.write(0x29); o.write(0); o.write(0xbc); o.write(0xe0);
    o.write(0x11); o.write(0x0a);                 // source 1.1.10, the bus device that answers
    o.write(dest >> 8); o.write(dest);
    o.write(small ? 1 : v.length + 1);
    o.write(0);
    o.write(small ? apci | (v[0] & 0x3f) : apci);
    if (!small) o.write(v);
    for (Map.Entry<Integer, Channel> e : channels.entrySet())
      if (e.getKey() != except) e.getValue().request(this, o.toByteArray());
  }

////////////////////////////////////////////////////////////////
// Frames
////////////////////////////////////////////////////////////////

  private final class Channel
  {
    Channel(InetSocketAddress data) { this.data = data; }

    /** Sends a TUNNELLING_REQUEST with the next sequence number of this connection. */
    synchronized void request(KnxIpGateway gw, byte[] cemi) throws IOException
    {
      int channel = 0;
      for (Map.Entry<Integer, Channel> e : channels.entrySet()) if (e.getValue() == this) channel = e.getKey();
      gw.send(frame(0x0420, new byte[] { 4, (byte)channel, (byte)(seq++ & 0xff), 0 }, cemi), data);
    }

    final InetSocketAddress data;
    int seq;
  }

  private static byte[] frame(int service, byte[]... parts)
  {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    int len = 6;
    for (byte[] p : parts) len += p.length;
    o.write(6); o.write(0x10); o.write(service >> 8); o.write(service); o.write(len >> 8); o.write(len);
    for (byte[] p : parts) o.write(p, 0, p.length);
    return o.toByteArray();
  }

  private byte[] hpai()
  {
    byte[] a = socket.getLocalAddress().getAddress();
    int port = socket.getLocalPort();
    return new byte[] { 8, 1, a[0], a[1], a[2], a[3], (byte)(port >> 8), (byte)port };
  }

  private byte[] deviceDib()
  {
    byte[] d = new byte[0x36];
    d[0] = 0x36; d[1] = 1; d[2] = 2;              // device info, medium TP1
    d[4] = 0x11; d[5] = 0x00;                     // individual address 1.1.0
    byte[] a = socket.getLocalAddress().getAddress();
    System.arraycopy(new byte[] { 0, (byte)0xc5, 0x01, 0x02, a[2], a[3] }, 0, d, 8, 6);                  // serial number
    System.arraycopy(new byte[] { (byte)224, 0, 23, 12 }, 0, d, 14, 4);                                  // routing multicast
    System.arraycopy(new byte[] { 0x02, 0, 0x5e, a[1], a[2], a[3] }, 0, d, 18, 6);                       // MAC of this stand-in
    byte[] name = "KNX IP gateway stand-in".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    System.arraycopy(name, 0, d, 24, name.length);
    return d;
  }

  private static byte[] servicesDib() { return new byte[] { 8, 2, 2, 1, 3, 1, 4, 1 }; }

  private static InetSocketAddress hpaiAt(byte[] f, int at) throws IOException
  {
    byte[] ip = java.util.Arrays.copyOfRange(f, at + 2, at + 6);
    return new InetSocketAddress(InetAddress.getByAddress(ip), u16(f, at + 6));
  }

  void send(byte[] frame, InetSocketAddress to) throws IOException { socket.send(new DatagramPacket(frame, frame.length, to)); }

  private static int u16(byte[] b, int at) { return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff); }

  /** "main/middle/sub" or "main/sub" as its 16-bit form. */
  static int group(String s)
  {
    String[] p = s.split("/");
    return p.length == 3 ? (Integer.parseInt(p[0]) << 11) | (Integer.parseInt(p[1]) << 8) | Integer.parseInt(p[2])
      : (Integer.parseInt(p[0]) << 11) | Integer.parseInt(p[1]);
  }

  private final DatagramSocket socket;
  private final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
  private final Map<Integer, byte[]> values = new ConcurrentHashMap<>();
  private final Map<Integer, Boolean> compact = new ConcurrentHashMap<>();
  private int nextChannel = 1;
  private final java.util.concurrent.atomic.AtomicInteger frames = new java.util.concurrent.atomic.AtomicInteger();
}
