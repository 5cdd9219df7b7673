// Stand-in for the bridge process's SOAP port interface (generated from its WSDL; no folder holds it): the endpoint it talks to.
package com.tridium.xprotect.soap;

import java.net.URL;

public interface IMIPService
{
  URL getEndpoint();
}
