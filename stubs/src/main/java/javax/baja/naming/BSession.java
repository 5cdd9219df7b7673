// Stand-in for the host framework: a session to a host, a nav node with nav children.
package javax.baja.naming;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;

public abstract class BSession extends BObject implements BINavNode
{
  protected BSession(String name, LexiconText displayName) { this.name = name; this.displayName = displayName; }

  public String getNavName() { return name; }
  public String getNavDisplayName(Context cx) { return displayName == null ? name : displayName.getText(); }
  public BINavNode getNavParent() { return getHost(); }
  public abstract BHost getHost();
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public BOrd getAbsoluteOrd() { return BOrd.NULL; }
  public boolean hasNavChildren() { return !kids.isEmpty(); }
  public Lexicon getLexicon() { return displayName == null ? Lexicon.make("baja") : Lexicon.make(displayName.getModule()); }

  public synchronized BINavNode getNavChild(String n) { return kids.get(n); }
  public synchronized BINavNode[] getNavChildren() { return kids.values().toArray(new BINavNode[0]); }
  public synchronized void addNavChild(BINavNode n) { kids.put(n.getNavName(), n); }
  public synchronized void removeNavChild(BINavNode n) { kids.remove(n.getNavName()); }

  public void close() {}

  private final String name;
  private final LexiconText displayName;
  private final Map<String, BINavNode> kids = new LinkedHashMap<>();
}
