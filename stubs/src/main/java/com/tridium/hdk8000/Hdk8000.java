// Stand-in for the host framework: the whitelist of USB expansion devices that may serve as serial ports, read from a properties file.
package com.tridium.hdk8000;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Hdk8000
{
  /**
   * The whitelist is the file named by the system property niagara.hdk8000.whitelist: one line a
   * device, "vendorId:productId=vendor/product".
   */
  public Hdk8000()
  {
    String file = System.getProperty("niagara.hdk8000.whitelist");
    if (file == null) return;
    try (InputStream in = new FileInputStream(file)) { approved.load(in); }
    catch (IOException e) { approved.clear(); }
  }

  public boolean validatePort(String vendorId, String productId, String vendor, String product)
  {
    return (vendor + "/" + product).equals(approved.getProperty(vendorId + ":" + productId));
  }

  private final Properties approved = new Properties();
}
