// Stand-in for the host framework: the JavaScript type extension of a host type, as an agent on it.
package javax.baja.bajascript;

import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.web.js.JsInfo;

public abstract class BBajaScriptTypeExt extends BSingleton
{
  public abstract JsInfo getTypeExtJs(Context cx);
}
