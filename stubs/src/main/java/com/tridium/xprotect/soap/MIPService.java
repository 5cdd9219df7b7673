// Stand-in for the bridge process's SOAP service client (generated from its WSDL; no folder holds it).
package com.tridium.xprotect.soap;

import java.net.URL;

public class MIPService
{
  public MIPService(URL wsdl) { this.wsdl = wsdl; }

  /** The port of the basic HTTP binding, at the address of the WSDL. */
  public IMIPService getBasicHttpBindingIMIPService() { return () -> wsdl; }

  private final URL wsdl;
}
