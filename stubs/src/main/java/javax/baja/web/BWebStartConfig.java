// Stand-in for the host framework: the web start settings of the web service.
package javax.baja.web;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public final class BWebStartConfig extends BStruct
{
  public static final Property webStartEnabled = newProperty(0, true, null);
  public static final Property createStartMenuShortcut = newProperty(0, true, null);
  public static final Property createDesktopShortcut = newProperty(0, false, null);
  public static final Property shortcutFolderName = newProperty(0, BFormat.make("$vendor"), null);
  public static final Property appTitle = newProperty(0, BFormat.make("$station ($server)"), null);

  public boolean getWebStartEnabled() { return getBoolean(webStartEnabled); }
  public boolean getCreateStartMenuShortcut() { return getBoolean(createStartMenuShortcut); }
  public boolean getCreateDesktopShortcut() { return getBoolean(createDesktopShortcut); }
  public BFormat getShortcutFolderName() { return (BFormat)get(shortcutFolderName); }
  public BFormat getAppTitle() { return (BFormat)get(appTitle); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebStartConfig.class);
}
