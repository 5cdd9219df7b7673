// Stand-in for the host framework: a web agent implemented by a JavaScript module.
package javax.baja.web.js;

import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

public interface BIJavaScript extends BInterface
{
  JsInfo getJsInfo(Context cx);
}
