// Stand-in for the host framework: when the desktop client loads its browser jars from the cloud.
package javax.baja.web;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BJnlpDownloadPolicy extends BFrozenEnum
{
  public static final BJnlpDownloadPolicy never = new BJnlpDownloadPolicy(0);
  public static final BJnlpDownloadPolicy whenNotAvailable = new BJnlpDownloadPolicy(1);
  public static final BJnlpDownloadPolicy always = new BJnlpDownloadPolicy(2);

  private BJnlpDownloadPolicy(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJnlpDownloadPolicy.class);
}
