// Stand-in for the host framework: a poll scheduler that calls poll() of each basic pollable.
package com.tridium.basicdriver.util;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollScheduler;

public class BBasicPollScheduler extends BPollScheduler
{
  protected void doPoll(BIPollable p) throws Exception { ((BIBasicPollable)p).poll(); }
}
