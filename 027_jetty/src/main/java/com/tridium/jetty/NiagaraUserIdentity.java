package com.tridium.jetty;

import java.security.Principal;

import javax.baja.user.BUser;
import javax.security.auth.Subject;

import org.eclipse.jetty.server.UserIdentity;

/**
 * The identity of a station user in Jetty; its principal is the BUser itself.
 * Access is decided by the station, so every role is granted here.
 */
public final class NiagaraUserIdentity
  implements UserIdentity
{
  public NiagaraUserIdentity(BUser user)
  {
    this.user = user;
    subject.getPrincipals().add(user);
  }

  public Subject getSubject() { return subject; }
  public Principal getUserPrincipal() { return user; }
  public boolean isUserInRole(String role, Scope scope) { return true; }

  public String toString() { return "NiagaraUserIdentity[" + user.getUsername() + "]"; }

  private final BUser user;
  private final Subject subject = new Subject();
}
