// Stand-in for the host framework: the runtime's service manager; no data recovery service runs here.
package com.tridium.sys.service;

public class ServiceManager
{
  public interface DataRecoveryService { String checkForStationFault(); }

  public DataRecoveryService getActiveDataRecoveryService() { return null; }
}
