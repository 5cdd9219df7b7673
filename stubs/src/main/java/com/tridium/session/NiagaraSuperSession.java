// Stand-in for the host framework: a login shared by several sessions, with its user and CSRF token.
package com.tridium.session;

import javax.baja.user.BUser;

public final class NiagaraSuperSession
{
  NiagaraSuperSession(String id, BUser user, String csrfToken) { this.id = id; this.user = user; this.csrfToken = csrfToken; }

  public String getId() { return id; }
  public BUser getUser() { return user; }
  public String getCsrfToken() { return csrfToken; }

  private final String id;
  private final BUser user;
  private final String csrfToken;
}
