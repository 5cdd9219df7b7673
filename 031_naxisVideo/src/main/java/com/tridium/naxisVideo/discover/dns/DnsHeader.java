/*
 * Holds the six 16-bit fields of a DNS header and reads or writes them in one fixed order: id,
 * flags, then the question, answer, authority and additional counts. readHeader and write use the
 * same order, so a header written and read back keeps its values, and the counts tell a caller how
 * many entries of each section follow.
 */
package com.tridium.naxisVideo.discover.dns;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The twelve-byte header of a DNS message: id, flags and the entry count of each section.
 */
public class DnsHeader {
  private int id;
  private int flags;
  private int questionCount;
  private int answerCount;
  private int authorityCount;
  private int additionalRecordCount;

  /**
   * The header of a multicast DNS query: id 0, flags 0 and one question.
   */
  public static DnsHeader makeMulticastDnsQueryHeader()
  {
    // The other fields keep their default 0, which gives id 0, flags 0 and empty answer, authority
    // and additional sections.
    DnsHeader header = new DnsHeader();
    header.questionCount = 1;
    return header;
  }

  public static DnsHeader readHeader(DataInput in) throws IOException
  {
    DnsHeader header = new DnsHeader();
    // readUnsignedShort keeps each field in 0..65535, so bytes 80 00 read as 32768, not as a
    // negative count.
    header.id = in.readUnsignedShort();
    header.flags = in.readUnsignedShort();
    header.questionCount = in.readUnsignedShort();
    header.answerCount = in.readUnsignedShort();
    header.authorityCount = in.readUnsignedShort();
    header.additionalRecordCount = in.readUnsignedShort();
    return header;
  }

  public void write(DataOutput out) throws IOException
  {
    // writeShort writes only the low 16 bits of each int, which matches the range readHeader
    // produces.
    out.writeShort(id);
    out.writeShort(flags);
    out.writeShort(questionCount);
    out.writeShort(answerCount);
    out.writeShort(authorityCount);
    out.writeShort(additionalRecordCount);
  }

  public int getQuestionCount() { return questionCount; }
  public int getAnswerCount() { return answerCount; }
  public int getAuthorityCount() { return authorityCount; }
  public int getAdditionalRecordCount() { return additionalRecordCount; }
}
