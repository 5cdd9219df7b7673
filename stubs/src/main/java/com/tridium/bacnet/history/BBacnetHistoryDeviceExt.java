// Stand-in for the host framework: the history extension of a BACnet device: the import types it offers (type specs, ";"-separated).
package com.tridium.bacnet.history;

import javax.baja.driver.BDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetHistoryDeviceExt extends BComponent
{
  public static final Property importTypes = newProperty(0, BString.make("bacnet:BacnetHistoryImport;bacnet:BacnetTrendLogMultipleImport"), null);
  public BString getImportTypes() { return (BString)get(importTypes); }

  /** The device this extension is on. */
  public BDevice getDevice() { return (BDevice)getParent(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetHistoryDeviceExt.class);
}
