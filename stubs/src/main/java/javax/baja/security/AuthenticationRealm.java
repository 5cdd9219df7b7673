// Stand-in for the host framework: the realm that asks for credentials.
package javax.baja.security;

public interface AuthenticationRealm
{
  String getAuthenticationRealmName();
}
