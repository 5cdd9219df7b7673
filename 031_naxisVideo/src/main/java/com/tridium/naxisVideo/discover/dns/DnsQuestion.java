package com.tridium.naxisVideo.discover.dns;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A question entry of a DNS message: a name, a type and a class.
 */
public class DnsQuestion {
  private String name;
  private int type;
  private int qClass;

  public static DnsQuestion makeQuestion(String name, int type, int qClass)
  {
    DnsQuestion question = new DnsQuestion();
    question.name = name;
    question.type = type;
    question.qClass = qClass;
    return question;
  }

  public static DnsQuestion readQuestion(DataInput in) throws IOException
  {
    DnsQuestion question = new DnsQuestion();
    question.name = readName(in);
    question.type = in.readUnsignedShort();
    question.qClass = in.readUnsignedShort();
    return question;
  }

  public void write(DataOutput out) throws IOException
  {
    writeName(out, name);
    out.writeShort(type);
    out.writeShort(qClass);
  }

  public String getName() { return name; }

  /**
   * Reads a name as its labels, joined by dots. The input is read in order, so a compression
   * pointer cannot be followed: the name ends there, holding the labels read before it.
   */
  static String readName(DataInput in) throws IOException
  {
    StringBuilder s = new StringBuilder();
    for (int len = in.readUnsignedByte(); len != 0; len = in.readUnsignedByte())
    {
      if ((len & 0xC0) == 0xC0)
      {
        in.readUnsignedByte();
        break;
      }
      byte[] label = new byte[len];
      in.readFully(label);
      if (s.length() > 0) s.append('.');
      s.append(new String(label, java.nio.charset.StandardCharsets.UTF_8));
    }
    return s.toString();
  }

  /** Writes a name as length-prefixed labels ending with a zero byte. */
  static void writeName(DataOutput out, String name) throws IOException
  {
    for (String label : name.split("\\."))
    {
      if (label.isEmpty()) continue;
      byte[] b = label.getBytes(java.nio.charset.StandardCharsets.UTF_8);
      out.writeByte(b.length);
      out.write(b);
    }
    out.writeByte(0);
  }
}
