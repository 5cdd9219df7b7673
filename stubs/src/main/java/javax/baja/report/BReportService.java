// Stand-in for the host framework: the report service; its log.
package javax.baja.report;

import java.util.logging.Logger;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BReportService extends BAbstractService
{
  public static final Logger log = Logger.getLogger("report");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReportService.class);
}
