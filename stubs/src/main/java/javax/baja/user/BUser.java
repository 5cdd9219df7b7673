// Stand-in for the host framework: a user of the station.
package javax.baja.user;

import javax.baja.sys.BComponent;

public class BUser extends BComponent implements java.security.Principal
{
  public String getUsername() { return getName(); }

  /** The password, as the station file holds it. */
  public static final javax.baja.sys.Property password = newProperty(0, "", null);
  public static final javax.baja.sys.Property facets = newProperty(0, javax.baja.sys.BFacets.NULL, null);

  public String getPassword() { return getString(password); }
  public javax.baja.sys.BFacets getFacets() { return (javax.baja.sys.BFacets)get(facets); }

  /** The user of the request that this thread serves, or null. */
  public static BUser getCurrentAuthenticatedUser() { return com.tridium.session.SessionManager.getCurrentUser(); }
}
