// Stand-in for the host framework: a tag dictionary whose definitions compute tags and relations
// from the entities they are on.
package javax.baja.tagdictionary;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSmartTagDictionary extends BTagDictionary
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmartTagDictionary.class);
}
