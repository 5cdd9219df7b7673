/*
 * Mutable holder for one connection's channel id, sequence counter and status; toString prints the
 * id and counter but not the status.
 */
package com.tridium.eibnetIp.datatypes;

public class ConnectionHeader
{
  

  int id = 0;
  int sequenceCounter = 0;
  int status;
  
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getSequenceCounter() {
    return sequenceCounter;
  }

  /**
   * Stores the value as given; unlike BEibnetIpConnection's counter, nothing here wraps it back to
   * 0 at 256.
   */
  public void setSequenceCounter(int sequence) {
    sequenceCounter = sequence;
  }

  public String toString() {
    return  "ConnectionHeader:chan=" + id + "sequence:" + sequenceCounter;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

}
