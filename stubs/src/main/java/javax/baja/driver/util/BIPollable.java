// Stand-in for the host framework: something a poll scheduler polls.
package javax.baja.driver.util;

public interface BIPollable
{
  BPollFrequency getPollFrequency();
}
