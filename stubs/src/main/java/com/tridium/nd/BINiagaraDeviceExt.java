// Stand-in for the host framework: an extension of a remote station that is told when the station's status changes.
package com.tridium.nd;

public interface BINiagaraDeviceExt
{
  void updateStatus();
}
