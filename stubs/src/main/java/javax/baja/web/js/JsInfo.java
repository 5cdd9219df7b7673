// Stand-in for the host framework: the JavaScript module file of a web agent and the build that holds it.
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.Type;

public final class JsInfo
{
  public static JsInfo make(BOrd js, Type build) { return new JsInfo(js, build); }

  private JsInfo(BOrd js, Type build) { this.js = js; this.build = build; }

  public BOrd getJsOrd() { return js; }
  public Type getBuildType() { return build; }
  public String toString() { return js + " (" + build + ")"; }

  private final BOrd js;
  private final Type build;
}
