/*
 * Maps platform locations (platform.bog, stations, licenses, certificates, PKI stores, brand
 * properties, lexicon home, audits, FIPS cookies) to FilePath constants. Most locations have two
 * forms, a Niagara 4 path and an AX path, and three overloads to choose between them. The no-arg
 * overload returns the Niagara 4 form. The boolean overload returns the Niagara 4 form when true.
 * The BIFileSpace overload returns the AX form when BDaemonFileSpace.isAxDaemonFileSpace reports
 * an AX daemon space. Some Niagara 4 forms are owned by LicenseDatabase, CertificateDatabase,
 * Brand and Lexicon rather than by this class.
 */
package com.tridium.platform;

import com.tridium.platform.daemon.file.BDaemonFileSpace;
import com.tridium.sys.license.Brand;
import com.tridium.sys.license.dom.CertificateDatabase;
import com.tridium.sys.license.dom.LicenseDatabase;

import javax.baja.file.BIFileSpace;
import javax.baja.file.FilePath;
import javax.baja.util.Lexicon;

/**
 * Central access to filesystem paths used by the platform.
 *
 */
public class SystemFilePaths
{
  public static FilePath getPlatformBogPath()
  {
    return getPlatformBogPath(true);
  }

  public static FilePath getPlatformBogPath(boolean forVersion4)
  {
    // True yields "!defaults/platform.bog" and false yields "!lib/platform.bog", so callers asking
    // for version 4 must pass true.
    return forVersion4 ? SystemFilePaths.PLATFORM_BOG_PATH : SystemFilePaths.PLATFORM_BOG_PATH_AX;
  }

  public static FilePath getPlatformBogPath(BIFileSpace space)
  {
    // The space test is the reverse of the boolean overloads: an AX space selects the AX constant,
    // and any other space selects the Niagara 4 constant.
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? SystemFilePaths.PLATFORM_BOG_PATH_AX : SystemFilePaths.PLATFORM_BOG_PATH;
  }

  public static FilePath getStationsDirPath()
  {
    return getStationsDirPath(true);
  }

  public static FilePath getStationsDirPath(boolean forNiagara4)
  {
    return forNiagara4 ? SystemFilePaths.STATIONS_DIR_PATH : SystemFilePaths.STATIONS_DIR_PATH_AX;
  }

  public static FilePath getStationsDirPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? SystemFilePaths.STATIONS_DIR_PATH_AX : SystemFilePaths.STATIONS_DIR_PATH;
  }

  /**
   * Rewrites a station-home path into a path under the stations directory for the given station;
   * any other path is returned as is.
   */
  public static FilePath translateStationPath(FilePath path, String station, boolean forNiagara4)
  {
    if (path.isStationHomeAbsolute() || path.isProtectedStationHomeAbsolute())
    {
      // Starts from the stations directory for the chosen version, then merges the station name.
      // For example, with station "demo" and forNiagara4 true, this starts from "~stations" merged
      // with "demo".
      FilePath f = SystemFilePaths.getStationsDirPath(forNiagara4).merge(station);
      // Only a plain station-home path on Niagara 4 gains the "shared" level. A protected
      // station-home path, or any path on AX, goes straight under the station folder.
      if (path.isStationHomeAbsolute() && forNiagara4) // Shared directory
        f = f.merge("shared");
      // Copies each name of the original path in order. For example, a station-home path with
      // names "a" and "b", station "demo" and Niagara 4 becomes "~stations", "demo", "shared",
      // "a", "b". On AX it becomes "!stations", "demo", "a", "b".
      for (int i = 0; i < path.depth(); i++)
        f = f.merge(path.nameAt(i));
      return f;
    }
    return path; //Unchanged
  }

  public static FilePath getLicensesDirPath()
  {
    return getLicensesDirPath(true);
  }

  public static FilePath getLicensesDirPath(boolean forVersion4)
  {
    // The Niagara 4 licenses location comes from LicenseDatabase; only the AX form is defined
    // here.
    return forVersion4 ? LicenseDatabase.LICENSES_DIR_PATH : SystemFilePaths.LICENSES_DIR_PATH_AX;
  }

  public static FilePath getLicensesDirPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? SystemFilePaths.LICENSES_DIR_PATH_AX : LicenseDatabase.LICENSES_DIR_PATH;
  }

  public static FilePath getCertificatesDirPath(boolean isNiagara4)
  {
    // The Niagara 4 certificates location comes from CertificateDatabase, the AX one from
    // CERTS_PATH_AX.
    return isNiagara4 ? CertificateDatabase.CERTS_PATH : CERTS_PATH_AX;
  }

  public static FilePath getCertificatesDirPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? CERTS_PATH_AX : CertificateDatabase.CERTS_PATH;
  }

  public static FilePath getCertificatesDirPath()
  {
    return getCertificatesDirPath(true);
  }

  public static FilePath getBrandPropsPath()
  {
    return getBrandPropsPath(true);
  }

  public static FilePath getBrandPropsPath(boolean isNiagara4)
  {
    // The Niagara 4 brand properties location comes from Brand, the AX one from
    // BRAND_PROPS_PATH_AX.
    return isNiagara4 ? Brand.BRAND_PROPS_PATH : BRAND_PROPS_PATH_AX;
  }
  
  public static FilePath getBrandPropsPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? BRAND_PROPS_PATH_AX : Brand.BRAND_PROPS_PATH;
  }
  
  public static FilePath getCaCertsPath(boolean isNiagara4)
  {
    return isNiagara4 ? CA_CERTS_PATH : CA_CERTS_PATH_AX;
  }

  public static FilePath getCaCertsPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? CA_CERTS_PATH_AX : CA_CERTS_PATH;
  }

  public static FilePath getCaCertsPath()
  {
    return getCaCertsPath(true);
  }
  
  public static FilePath getServerCertsPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? SERVER_CERTS_PATH_AX : SERVER_CERTS_PATH;
  }

  public static FilePath getServerCertsPath(boolean isNiagara4)
  {
    return isNiagara4 ? SERVER_CERTS_PATH : SERVER_CERTS_PATH_AX;
  }
  
  public static FilePath getServerCertsPath()
  {
    return getServerCertsPath(true);
  }
  
  public static FilePath getClientKeysPath(boolean isNiagara4)
  {
    return isNiagara4 ? CLIENT_KEYS_PATH : CLIENT_KEYS_PATH_AX;
  }

  public static FilePath getClientKeysPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? CLIENT_KEYS_PATH_AX : CLIENT_KEYS_PATH;
  }

  public static FilePath getClientKeysPath()
  {
    return getClientKeysPath(true);
  }
  
  public static FilePath getClientCertsPath(boolean isNiagara4)
  {
    return isNiagara4 ? CLIENT_CERTS_PATH : CLIENT_CERTS_PATH_AX;
  }

  public static FilePath getClientCertsPath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? CLIENT_CERTS_PATH_AX : CLIENT_CERTS_PATH;
  }

  public static FilePath getClientCertsPath()
  {
    return getClientCertsPath(true);
  }

  public static FilePath getLexiconHomePath()
  {
    return getLexiconHomePath(true);
  }

  public static FilePath getLexiconHomePath(boolean isNiagara4)
  {
    // The Niagara 4 lexicon home comes from Lexicon, the AX one from LEXICON_HOME_PATH_AX.
    return isNiagara4 ? Lexicon.LEXICON_HOME_PATH : LEXICON_HOME_PATH_AX;
  }
  
  public static FilePath getLexiconHomePath(BIFileSpace space)
  {
    return BDaemonFileSpace.isAxDaemonFileSpace(space) ? LEXICON_HOME_PATH_AX : Lexicon.LEXICON_HOME_PATH;
  }

  /**
   * Returns the ~audits directory on the platform where audit
   * files should be stored.
   */
  public static FilePath getPlatformAuditDirPath()
  {
    // Has no AX variant or overloads; the same "~audits" path is returned in every case.
    return PLATFORM_AUDIT_DIR_PATH;
  }
  
  /////////////////////////////////////////////////////////////////
  // Cookie Dir
  /////////////////////////////////////////////////////////////////

  /**
   * Returns the "security/fips/cookies" directory on the platform.
   */
  public static FilePath getFipsCookieDirPath()
  {
    // Has no AX variant or overloads; the same path is returned in every case.
    return FIPS_COOKIE_DIR_PATH;
  }
  
  /**
   * AX forms of locations whose Niagara 4 forms are held in other classes.
   */
  private static final FilePath CERTS_PATH_AX = new FilePath("!certificates");
  private static final FilePath LEXICON_HOME_PATH_AX = new FilePath("!lexicon");
  private static final FilePath LICENSES_DIR_PATH_AX = new FilePath("!licenses");
  /**
   * The four PKI stores pair a Niagara 4 path under "~security/pki" with an AX path under "!pki",
   * using the same leaf name in each pair.
   */
  private static final FilePath CA_CERTS_PATH = new FilePath("~security/pki/cacerts");
  private static final FilePath CA_CERTS_PATH_AX = new FilePath("!pki/cacerts");
  private static final FilePath SERVER_CERTS_PATH = new FilePath("~security/pki/servercerts");
  private static final FilePath SERVER_CERTS_PATH_AX = new FilePath("!pki/servercerts");
  private static final FilePath CLIENT_KEYS_PATH = new FilePath("~security/pki/clientkeys");
  private static final FilePath CLIENT_KEYS_PATH_AX = new FilePath("!pki/clientkeys");
  private static final FilePath CLIENT_CERTS_PATH = new FilePath("~security/pki/clientcerts");
  private static final FilePath CLIENT_CERTS_PATH_AX = new FilePath("!pki/clientcerts");

  private static FilePath BRAND_PROPS_PATH_AX = new FilePath("!lib/brand.properties");
  private static final FilePath STATIONS_DIR_PATH = new FilePath("~stations");
  private static final FilePath STATIONS_DIR_PATH_AX = new FilePath("!stations");
  private static final FilePath PLATFORM_BOG_PATH = new FilePath("!defaults/platform.bog");
  private static final FilePath PLATFORM_BOG_PATH_AX = new FilePath("!lib/platform.bog");

  private static final FilePath PLATFORM_AUDIT_DIR_PATH = new FilePath("~audits");
  private static final FilePath FIPS_COOKIE_DIR_PATH = new FilePath("!security/fips/cookies");

}
