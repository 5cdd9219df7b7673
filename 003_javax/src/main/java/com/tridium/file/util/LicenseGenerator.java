/*
 * Builds a license text file in memory by joining a base file and an optional brand-specific file,
 * both read from the lib directory. The two public methods differ only in the file name they pass
 * to makeFile. makeFile resolves both sources, copies them in order into a memory file store
 * placed under /security/licenses, and wraps that store as a plain text file. A source that cannot
 * be resolved is skipped, so the result may hold one part only, or be empty.
 */
package com.tridium.file.util;

import com.tridium.sys.license.Brand;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import javax.baja.file.BIFile;
import javax.baja.file.BMemoryFileStore;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.FilePath;
import javax.baja.file.types.text.BTextFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.TextUtil;

/**
 * Generate license agreement files as in-memory text files under /security/licenses.
 */
public class LicenseGenerator
{
////////////////////////////////////////////////////////////////////////
// License Agreement
////////////////////////////////////////////////////////////////////////

  public static BIFile makeLicenseAgreement()
    throws Exception
  {
    return makeFile("licenseAgreement.txt");
  }

////////////////////////////////////////////////////////////////////////
// 3rd party licenses
////////////////////////////////////////////////////////////////////////

  public static BIFile makeThirdPartyLicenses()
    throws Exception
  {
    return makeFile("readmeLicenses.txt");
  }

  private static BIFile makeFile(String filename)
    throws Exception
  {
    // Runs the block with this class's own permissions, so resolving lib files does not depend on
    // the permissions of the calling code.
    return (BIFile) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
    {
      public Object run()
        throws Exception
      {
        // open up base license file
        BIFile tridiumFile = null;
        try
        {
          // If resolving or casting fails, the file stays null and the copy step below skips it.
          tridiumFile = (BIFile) BOrd.make("file:!lib/" + filename).resolve().get();
        }
        catch (Exception e) {}

        // open up brand license file
        BIFile brandFile = null;
        try
        {
          // The brand file name is the brand id followed by the capitalized file name.
          brandFile = (BIFile) BOrd.make("file:!lib/" + Brand.getBrandId() + TextUtil.capitalize(filename)).resolve().get();
        }
        catch (Exception e) {}

        // create new memory file store
        BMemoryFileStore store = new BMemoryFileStore(null, new FilePath("/security/licenses/" + filename));
        OutputStream os = null;
        try
        {
          os = store.getOutputStream();

          // copy tridiumFile into store if found
          if (tridiumFile != null)
          {
            InputStream is = null;
            try
            {
              is = tridiumFile.getInputStream();
              BajaFileUtil.pipe(is, os);
            }
            finally
            {
              if (is != null) is.close();
            }
          }

          // append brandFile into store if found
          if (brandFile != null)
          {
            InputStream is = null;
            try
            {
              is = brandFile.getInputStream();
              // The newline keeps the brand text apart from what comes before it. It is written
              // even when no base file was copied.
              os.write('\n');
              BajaFileUtil.pipe(is, os);
            }
            finally
            {
              if (is != null) is.close();
            }
          }
        }
        finally
        {
          // Closing here finishes the store's contents before the text file wraps it, even if a
          // copy throws.
          if (os != null) os.close();
        }

        return new BTextFile(store);
      }
    });
  }

}
