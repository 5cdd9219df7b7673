package com.tridium.naxisVideo.discover.dns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.util.Array;
import javax.baja.sys.Clock;

/**
 * Representation of a DNS message.
 * <p/>
 * A Message consists of
 * <ul>
 * <li/>Header
 * <li/>zero or more Question entries
 * <li/>zero or more Resource Record entries
 * <li/>zero or more authority records
 * <li/>zero or more additional records
 * </ul>
 */
public class DnsMessage {
  private String address;
  private int port;
  private DnsHeader header;

  // Constructors
  public DnsMessage() {
  } // DnsMessage()

  /**
   * Sends this message to group:port from a multicast socket bound to that same port. Every reply
   * that parses is collected until timeout milliseconds have passed. Failures are logged, not
   * thrown, and the replies gathered so far, possibly none, are returned.
   */
  public DnsMessage[] send(InetAddress group, int port, long timeout) throws IOException
  {
    // create an array to store the responses
    Array responses = new Array(DnsMessage.class);
    try(MulticastSocket socket = new MulticastSocket(port))
    {

      // Bounds each receive so the loop below can re-check the deadline. A timeout of 0 sends the
      // request but skips the loop. A negative timeout makes setSoTimeout throw, which ends in the
      // log and an empty result.
      socket.setSoTimeout((int)timeout);
      // Joining the group lets the socket receive replies sent to the group, and also its own
      // request.
      socket.joinGroup(group);

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      write(dos);

      byte[] buf_send = bos.toByteArray();

      DatagramPacket request = new DatagramPacket(buf_send, buf_send.length, group, port);
      socket.send(request);

      long start = Clock.millis();
      // Datagrams longer than 512 bytes are cut to this buffer by receive.
      byte[] buf_recv = new byte[512];

      DatagramPacket response = new DatagramPacket(buf_recv, buf_recv.length);
      DnsMessage responseMessage = null;

      // A receive that starts just before the deadline can block for one more full timeout, so the
      // total wait can reach about twice the timeout.
      while (( Clock.millis() - start) < timeout)
      {
        // Any exception in here, including a socket timeout or a reply that fails to parse, drops
        // only that packet. Listening then goes on.
        try
        {
          socket.receive(response);

          // skip packets as long as the request's own length (looped-back request)
          while (response.getLength() == request.getLength())
          {
            socket.receive(response);
          }

          responseMessage = DnsMessage.readMessage(response);

          // add the response to the array
          responses.add(responseMessage);
        }
        catch (Exception e)
        {
          // ignore
        }
      }

      // Leave the multicast group
      socket.leaveGroup(group);
    }
    catch (Exception e){
      logger.log(Level.SEVERE,"Exception raised while establish the connection with the MulticastSocket.",e);
    }
    return (DnsMessage[])responses.trim();
  }

  /**
   * Sends this message to the mDNS multicast group and collects the responses.
   *
   * @param timeout How long to wait for responses, in milliseconds
   * @return the received responses
   */
  public DnsMessage[] send(long timeout) throws IOException
  {
    InetAddress group = InetAddress.getByAddress(new byte[]{(byte)224, 0, 0, (byte)251});
    DnsMessage[] responses = send(group, MULTICAST_PORT, timeout);
    return responses;
  }

  /**
   * Factory for reading a Message from a generic DataInput source.
   *
   * @param in The DataInput source for this instance
   * @return a new DnsMessage object
   */
  public static DnsMessage readMessage(DataInput in) throws IOException
  {
    DnsMessage message = new DnsMessage();
    message.read(in);
    return message;
  } // readMessage(DataInput)

  /**
   * Factory for reading a Message received from a UDP DatagramPacket.
   *
   * @param packet The DatagramPacket containing a DNS Message
   * @return a newly-constructed Message
   */
  public static DnsMessage readMessage(DatagramPacket packet) throws IOException {
    DnsMessage message = new DnsMessage();
    // The whole buffer is wrapped, not just the received length. The header counts decide how much
    // of it is parsed.
    ByteArrayInputStream bis = new ByteArrayInputStream(packet.getData());
    DataInputStream dis = new DataInputStream(bis);

    message.read(dis);
    message.address = packet.getAddress().getHostAddress();
    message.port = packet.getPort();
    return message;
  } // readMessage(DatagramPacket)

  /**
   * Factory for creating a mDNS Request message.
   *
   * @return a newly-constructed Message
   */
  public static DnsMessage makeRequestMessage(String qName, int qType, int qClass) throws IOException
  {
    DnsMessage message = new DnsMessage();
    message.header = DnsHeader.makeMulticastDnsQueryHeader();

    DnsQuestion question = DnsQuestion.makeQuestion(qName, qType, qClass);
    message.questions.add(question);

    return message;
  } // makeRequestMessage(String qName, int qType, int qClass)

  /**
   * Factory for creating a mDNS PTR request message.
   *
   * @return a newly-constructed Message
   */
  public static DnsMessage make_PTR_RequestMessage(String qName) throws IOException
  {
    // IN_CLASS also sets the top bit, which asks responders for a unicast reply.
    return makeRequestMessage(qName, PTR_TYPE, IN_CLASS);
  } // make_PTR_RequestMessage(String qName)

  /**
   * Factory for creating a mDNS SRV request message.
   *
   * @return a newly-constructed Message
   */
  public static DnsMessage make_SRV_RequestMessage(String qName) throws IOException
  {
    return makeRequestMessage(qName, SRV_TYPE, IN_CLASS);
  } // make_SRV_RequestMessage(String qName)

  /**
   * Reads the message from a DataInput source.
   *
   * @param in The DataInput source
   */
  public void read(DataInput in) throws IOException {
    // Read header.
    header = DnsHeader.readHeader(in);


    // Read questions.
    int questionCount = header.getQuestionCount();

    // Sections are read in wire order because the stream is sequential: questions, answers,
    // authorities, then additionals. A zero count leaves that section empty. Records are appended,
    // so reading into a non-empty message adds to what it already holds.
    for (int i = 0; i < questionCount; i++)
    {
      DnsQuestion question = DnsQuestion.readQuestion(in);
      addQuestion(question);
    } // for


    // Read answers.
    int answerCount = header.getAnswerCount();

    for (int i = 0; i < answerCount; i++)
    {
      DnsResourceRecord answer = DnsResourceRecord.readResourceRecord(in);
      addAnswer(answer);
    } // for


    // Read authorities.
    int authorityCount = header.getAuthorityCount();

    for (int i = 0; i < authorityCount; i++)
    {
      DnsResourceRecord authority = DnsResourceRecord.readResourceRecord(in);
      addAuthority(authority);
    } // for


    // Read additional records.
    int additionalCount = header.getAdditionalRecordCount();

    for (int i = 0; i < additionalCount; i++)
    {
      DnsResourceRecord additional = DnsResourceRecord.readResourceRecord(in);
      addAdditional(additional);
    } // for

  } // read(DataInput)

  /**
   * Writes the message to a DataOutput destination.
   *
   * @param out The DataOutput destination
   */
  public void write(DataOutput out) throws IOException {
    // The header is written as stored and its counts are not recomputed. They must match the
    // number of entries in each section, or a reader cannot parse the output.
    header.write(out);

    DnsQuestion[] questions = getQuestions();

    for (int i = 0; i < questions.length; i++)
    {
      questions[i].write(out);
    } // for


    DnsResourceRecord[] answers = getAnswers();

    for (int i = 0; i < answers.length; i++)
    {
      answers[i].write(out);
    } // for


    DnsResourceRecord[] authorities = getAuthorities();

    for (int i = 0; i < authorities.length; i++)
    {
      authorities[i].write(out);
    } // for


    DnsResourceRecord[] additionals = getAdditionals();

    for (int i = 0; i < additionals.length; i++)
    {
      additionals[i].write(out);
    } // for

  } // write(DataOutput)


  // Public methods
  public String getAddress()
  {
    return address;
  }

  public int getPort()
  {
    return port;
  }

  /**
   * Retrieves the message's header.
   *
   * @return the message's header.
   */
  public DnsHeader getHeader() {
    return header;
  } // getHeader()

  /**
   * Retrieves the message's questions.
   *
   * @return the message's questions
   */
  public DnsQuestion[] getQuestions() {
    return (DnsQuestion[])questions.trim();
  } // getQuestions()

  /**
   * Adds a questions to the message's questions.
   *
   * @param question The question to add
   */
  public void addQuestion(DnsQuestion question) {
    questions.add(question);
  } // addQuestion(Question)

  /**
   * Retrieves the message's answers.
   *
   * @return the message's answers
   */
  public DnsResourceRecord[] getAnswers() {
    return (DnsResourceRecord[])answers.trim();
  } // getAnswers()

  /**
   * Adds a Resource Record to the message's answers.
   *
   * @param answer The answer to add
   */
  public void addAnswer(DnsResourceRecord answer) {
    answers.add(answer);
  } // addAnswer(ResourceRecord)

  /**
   * Retrieves the message's authorities.
   *
   * @return the message's authorities
   */
  public DnsResourceRecord[] getAuthorities() {
    return (DnsResourceRecord[])authorities.trim();
  } // getAuthorities()

  /**
   * Adds a Resource Record to the message's authorities.
   *
   * @param authority The authority to add
   */
  public void addAuthority(DnsResourceRecord authority) {
    authorities.add(authority);
  } // addAuthority(ResourceRecord)

  /**
   * Retrieves the message's additional records.
   *
   * @return the message's additional records
   */
  public DnsResourceRecord[] getAdditionals() {
    return (DnsResourceRecord[])additionals.trim();
  } // getAdditionals()

  /**
   * Adds a Resource Record to the message's additional records.
   *
   * @param additional The Resource record to add
   */
  public void addAdditional(DnsResourceRecord additional) {
    additionals.add(additional);
  } // addAdditional(ResourceRecord)


  private Array questions = new Array(DnsQuestion.class);
  private Array answers = new Array(DnsResourceRecord.class);
  private Array authorities = new Array(DnsResourceRecord.class);
  private Array additionals = new Array(DnsResourceRecord.class);


  // Private constants (Message)
  /**
   * PTR type: 00 0C (bytes)
   */
  private static final int PTR_TYPE = 0x000C;

  /**
   * SRV type: 00 21 (bytes)
   */
  private static final int SRV_TYPE = 0x0021;

  /**
   * IN class/QU bit: 80 01 (bytes)
   */
  private static final int IN_CLASS = 0x8001;

  /**
   * Multicast address.
   */
  private static final String MULTICAST_ADDRESS = "224.0.0.251";
  private static final int MULTICAST_PORT = 5353;

  private static final Logger logger = Logger.getLogger("NAxisVideo");
} // class DnsMessage
