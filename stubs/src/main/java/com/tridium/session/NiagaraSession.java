// Stand-in for the host framework: a session of the station (web, fox …) known to the session manager.
package com.tridium.session;

public interface NiagaraSession
{
  String getId();
  String getSuperId();
}
