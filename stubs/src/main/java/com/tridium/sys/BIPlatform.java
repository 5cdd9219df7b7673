// Stand-in for the host framework: the platform as the runtime sees it (implemented by the platform module).
package com.tridium.sys;

public interface BIPlatform
{
  void initPlatform() throws Exception;
  void stationStarted();
  void reportSummaryFields(String[] keys, String[] values);
}
