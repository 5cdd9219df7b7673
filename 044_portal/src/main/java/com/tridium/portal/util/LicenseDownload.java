/*
 * Downloads this host's licenses from the portal and writes each one as a .license file in the
 * security/licenses directory under the installation home. main checks connectivity, requests
 * licenses for the local host id, brand id and runtime version, and passes the license children of
 * the first returned licensefile to copyLicenses, which names each file from its brand id or
 * vendor.
 */
package com.tridium.portal.util;

import com.tridium.portal.api.PortalApi;

import java.io.File;
import java.util.logging.Logger;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;

public final class LicenseDownload
{
////////////////////////////////////////////////////////////////
//Constructors
////////////////////////////////////////////////////////////////

  private LicenseDownload() {}
  
////////////////////////////////////////////////////////////////
//Main
////////////////////////////////////////////////////////////////

  public static void main( String[] args )
    throws Exception
  {
    // When the portal is unreachable only a warning is logged and nothing is written.
    if( PortalApi.checkConnectivity() )
    {
      XElem[] licenses = PortalApi.getLicenses( PortalApi.MY_HOST_ID,
                                                PortalApi.getLocalBrandId(),
                                                Sys.getBajaVersion() );
      
      if(licenses == null || licenses.length == 0) {
        log.warning( "No licenses found." );
        return;
      }
      
      // Only the first licensefile element is used; when the portal returns loose licenses,
      // getLicenses has wrapped them all into that single element.
      copyLicenses( licenses[ 0 ].elems( "license" ) );
  
      log.info( "Successfully imported licenses for host " + PortalApi.MY_HOST_ID );
    }
    else
    {
      log.warning( "Unable to connect to portal." );
    }
  }
  
  public static void copyLicenses(XElem[] licenses) throws Exception
  {
    // setup the directory to write to and ensure it exists
    File dir = new File(Sys.getNiagaraHome(), "security" + File.separator + "licenses");
    if(!dir.exists())
      if(!dir.mkdirs())
        throw new BajaRuntimeException("Cannot create directory " + dir.getAbsolutePath());
    
    // Each target's canonical parent must equal the canonical directory, so a name prefix with
    // separators or ".." that would land elsewhere aborts with an exception; files written earlier
    // in the loop stay on disk.
    File canonicalDir = dir.getCanonicalFile();
    for(XElem license : licenses) {
      File f = new File(dir, getFilePrefix(license) + ".license");
      if(!canonicalDir.equals(f.getCanonicalFile().getParentFile()))
        throw new BajaRuntimeException("Invalid license file name " + f.getName());
      license.write(f);
    }
  }
  /**
   * A brand feature's brandId takes priority over the license's vendor attribute as the file name
   * prefix.
   */
  private static String getFilePrefix(final XElem license) {
    for(final XElem feature : license.elems("feature")) {
      if("brand".equals(feature.get("name", null))) {
        final String result = feature.get("brandId", null);
        if(result != null)
          return TextUtil.capitalize(result);
      }
    }
    return TextUtil.capitalize(license.get("vendor"));
  }

  private static final Logger log = Logger.getLogger( "portalApi" );

}
