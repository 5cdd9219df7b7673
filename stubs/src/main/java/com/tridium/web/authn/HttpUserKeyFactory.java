// Stand-in for the host framework: the SCRAM keys of the station's users (their passwords as the user service holds them).
package com.tridium.web.authn;

import com.tridium.nre.auth.ScramServer;

import javax.baja.user.BUser;
import javax.baja.user.BUserService;

public class HttpUserKeyFactory implements ScramServer.UserKeyFactory
{
  public String getPassword(String username)
  {
    BUserService s = BUserService.getService();
    BUser u = s == null || username == null ? null : s.getUser(username);
    return u == null ? null : u.getPassword();
  }
}
