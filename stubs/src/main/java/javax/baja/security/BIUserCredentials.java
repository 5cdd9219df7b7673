// Stand-in for the host framework: credentials that name a user.
package javax.baja.security;

public interface BIUserCredentials extends BICredentials
{
  String getUsername();
}
