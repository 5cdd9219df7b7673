// Stand-in for the host framework: resolves the queries of one ord scheme. Schemes are registered
// types; BOrd finds the one whose id is the query's scheme.
package javax.baja.naming;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;

public abstract class BOrdScheme extends BSingleton
{
  protected BOrdScheme(String id) { this.id = id; }

  public String getId() { return id; }

  public OrdQuery parse(String body) { return new BasicQuery(id, body); }

  public abstract OrdTarget resolve(OrdTarget base, OrdQuery query) throws UnresolvedException;

  /** The registered scheme of this id, or null. */
  public static BOrdScheme lookup(String id)
  {
    for (TypeInfo t : Sys.getRegistry().getConcreteTypes(Sys.loadType(BOrdScheme.class).getTypeInfo()))
    {
      BOrdScheme s = (BOrdScheme)t.getType().getInstance();
      if (s.getId().equals(id)) return s;
    }
    return null;
  }

  private final String id;
}
