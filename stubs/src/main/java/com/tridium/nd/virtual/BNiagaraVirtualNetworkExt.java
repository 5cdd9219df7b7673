// Stand-in for the host framework: the virtual policies of a remote-station network: whether and how the px
// files of virtual components are imported on demand, and where the local copies go.
package com.tridium.nd.virtual;

import com.tridium.nd.file.BFileOverwritePolicy;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraVirtualNetworkExt extends BComponent
{
  public static final Property importVirtualPxFilesOnDemand = newProperty(0, false, null);
  public static final Property pxFileImportOverwritePolicy = newProperty(0, BFileOverwritePolicy.checksum, null);
  public static final Property pxFileImportExecutionTime = newProperty(0, "manual", null);
  public static final Property virtualPxFileDirectory = newProperty(0, BOrd.make("file:^virtualPx"), null);
  public static final Property virtualPxFileMediaDirectory = newProperty(0, BOrd.make("file:^virtualPxMedia"), null);

  public boolean getImportVirtualPxFilesOnDemand() { return getBoolean(importVirtualPxFilesOnDemand); }
  public BFileOverwritePolicy getPxFileImportOverwritePolicy() { return (BFileOverwritePolicy)get(pxFileImportOverwritePolicy); }
  public BString getPxFileImportExecutionTime() { return (BString)get(pxFileImportExecutionTime); }
  public BOrd getVirtualPxFileDirectory() { return (BOrd)get(virtualPxFileDirectory); }
  public BOrd getVirtualPxFileMediaDirectory() { return (BOrd)get(virtualPxFileMediaDirectory); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraVirtualNetworkExt.class);
}
