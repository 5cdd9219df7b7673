// Stand-in for the host framework: a plain Context built from another, facets, a user or a language.
package javax.baja.sys;

import javax.baja.naming.OrdTarget;
import javax.baja.user.BUser;

public class BasicContext implements Context
{
  public BasicContext() { this(null, BFacets.NULL, null, null); }
  public BasicContext(Context base) { this(base, base == null ? BFacets.NULL : base.getFacets()); }
  public BasicContext(Context base, BFacets facets) { this(base, facets, base == null ? null : base.getUser(), base == null ? null : base.getLanguage()); }
  public BasicContext(BUser user, String language) { this(null, BFacets.NULL, user, language); }

  private BasicContext(Context base, BFacets facets, BUser user, String language)
  {
    this.base = base;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.user = user;
    this.language = language;
  }

  public String getLanguage() { return language != null ? language : Sys.getLanguage(); }
  public BObject getFacet(String name) { return facets.get(name); }
  public BFacets getFacets() { return facets; }
  public BUser getUser() { return user; }
  public OrdTarget getBase() { return base == null ? null : base.getBase(); }

  private final Context base;
  private final BFacets facets;
  private final BUser user;
  private final String language;
}
