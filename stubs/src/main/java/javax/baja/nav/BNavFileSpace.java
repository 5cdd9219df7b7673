// Stand-in for the host framework: a user's navigation tree as a nav file describes it.
package javax.baja.nav;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNavFileSpace extends BObject
{
  BNavFileSpace(Node root) { this.root = root; }

  public BINavNode getRootNode() { return root; }

  /** A node of the file: name, display name, description, ord, icon and child nodes. */
  static final class Node extends BObject implements BINavNode
  {
    Node(String name, String display, String description, BOrd ord, BIcon icon)
    {
      this.name = name; this.display = display; this.description = description; this.ord = ord; this.icon = icon;
    }

    public String getNavName() { return name; }
    public String getNavDisplayName(Context cx) { return display == null ? name : display; }
    public String getNavDescription(Context cx) { return description; }
    public BOrd getNavOrd() { return ord; }
    public BIcon getNavIcon() { return icon; }
    public boolean hasNavChildren() { return !kids.isEmpty(); }
    public BINavNode[] getNavChildren() { return kids.toArray(new BINavNode[0]); }

    final String name, display, description;
    final BOrd ord;
    final BIcon icon;
    final List<Node> kids = new ArrayList<>();
  }

  private final Node root;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNavFileSpace.class);
}
