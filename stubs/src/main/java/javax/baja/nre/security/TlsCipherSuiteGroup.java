// Stand-in for the host framework: the TLS cipher suite groups.
package javax.baja.nre.security;

public enum TlsCipherSuiteGroup
{
  recommended, supported
}
