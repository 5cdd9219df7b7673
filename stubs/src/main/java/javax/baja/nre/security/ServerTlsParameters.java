// Stand-in for the host framework: what a TLS server socket is made with.
package javax.baja.nre.security;

/**
 * Keeps the three constructor values and returns them unchanged.
 */
public final class ServerTlsParameters
{
  public ServerTlsParameters(String minProtocol, String certAlias, TlsCipherSuiteGroup group)
  {
    this.minProtocol = minProtocol;
    this.certAlias = certAlias;
    this.group = group;
  }

  public String getMinProtocol() { return minProtocol; }
  public String getCertAlias() { return certAlias; }
  public TlsCipherSuiteGroup getCipherSuiteGroup() { return group; }
  public String toString() { return "TLS " + minProtocol + "+, cert " + certAlias + ", " + group; }

  private final String minProtocol;
  private final String certAlias;
  private final TlsCipherSuiteGroup group;
}
