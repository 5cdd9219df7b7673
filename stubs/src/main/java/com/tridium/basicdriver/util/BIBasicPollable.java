// Stand-in for the host framework: a pollable that polls itself.
package com.tridium.basicdriver.util;

import javax.baja.driver.util.BIPollable;

public interface BIBasicPollable extends BIPollable
{
  void poll() throws Exception;
}
