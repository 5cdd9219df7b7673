// Stand-in for the host framework: the tag rules of a dictionary, by name.
package javax.baja.tagdictionary;

import java.util.Arrays;
import java.util.Iterator;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTagRuleList extends BComponent implements Iterable<TagRule>
{
  public Iterator<TagRule> iterator() { return Arrays.<TagRule>asList(getChildren(BTagRule.class)).iterator(); }

  public void set(String name, BValue value, Context cx) { set(getProperty(name), value, cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagRuleList.class);
}
