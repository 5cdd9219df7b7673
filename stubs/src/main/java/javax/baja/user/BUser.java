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

  /** The ids of the user's roles, comma separated. */
  public static final javax.baja.sys.Property roles = newProperty(0, "", null);

  /** The roles of the role service that the user holds. */
  public java.util.Set<javax.baja.role.BIRole> getRoleSet()
  {
    java.util.Set<javax.baja.role.BIRole> set = new java.util.LinkedHashSet<>();
    javax.baja.role.BRoleService rs = javax.baja.role.BRoleService.getService();
    if (rs == null) return set;
    for (String id : getString(roles).split(","))
    {
      javax.baja.role.BIRole r = id.isBlank() ? null : rs.getRole(id.trim());
      if (r != null) set.add(r);
    }
    return set;
  }

  /** What the user's roles grant on the categories of the object. */
  public javax.baja.security.BPermissions getPermissionsFor(javax.baja.security.BIProtected p)
  {
    javax.baja.security.BPermissions perms = javax.baja.security.BPermissions.none;
    javax.baja.category.BCategoryMask mask = p instanceof BComponent ? ((BComponent)p).getAppliedCategoryMask() : p.getCategoryMask();
    java.util.Set<javax.baja.role.BIRole> roleSet = getRoleSet();
    for (javax.baja.role.BIRole r : roleSet)
      if (r.getPermissions().isSuperUser()) return javax.baja.security.BPermissions.all;
    for (javax.baja.role.BIRole r : roleSet)
      for (int c = 1; c <= 256; c++) if (mask.get(c)) perms = perms.or(r.getPermissions().getPermissions(c));
    return perms;
  }
  public static final javax.baja.sys.Property networkUser = newProperty(0, false, null);
  public static final javax.baja.sys.Property prototypeName = newProperty(0, "", null);
  /** Changes with each change of the user; a copy of the prototype's when it was applied. */
  public static final javax.baja.sys.Property version = newProperty(javax.baja.sys.Flags.READONLY, "0", null);
  public static final javax.baja.sys.Property prototypeVersion = newProperty(javax.baja.sys.Flags.READONLY, "", null);
  public boolean getNetworkUser() { return getBoolean(networkUser); }
  public void setNetworkUser(boolean v) { setBoolean(networkUser, v); }
  public String getPrototypeName() { return getString(prototypeName); }
  public void setPrototypeName(String v) { setString(prototypeName, v); }
  public String getVersion() { return getString(version); }
  public String getPrototypeVersion() { return getString(prototypeVersion); }
  public void setPrototypeVersion(String v) { setString(prototypeVersion, v); }
  public void changed(javax.baja.sys.Property p, javax.baja.sys.Context cx)
  {
    if (p == version || p == prototypeVersion) return;
    setString(version, String.valueOf(Long.parseLong(getVersion()) + 1));
    javax.baja.sys.BComplex parent = getParent();
    if (parent instanceof BUserService) ((BUserService)parent).fire(BUserService.userEvent, new BUserEvent(getName()));
    else if (parent instanceof BUserPrototypes) ((BUserPrototypes)parent).fire(BUserPrototypes.userEvent, new BUserEvent(getName()));
  }

  /** The name of the authentication scheme that logs this user in. */
  public static final javax.baja.sys.Property authenticationSchemeName = newProperty(0, "", null);
  /** What checks the user's login for that scheme. */
  public static final javax.baja.sys.Property authenticator = newProperty(0, "", null);
  public void setAuthenticator(String v) { setString(authenticator, v); }

  /** The user's authenticator object: the first added child whose type name ends with "Authenticator", or null. */
  public javax.baja.sys.BValue getAuthenticator()
  {
    for (javax.baja.sys.Property p : getDynamicPropertiesArray())
      if (get(p) instanceof javax.baja.sys.BComplex && get(p).getType().getTypeName().endsWith("Authenticator")) return get(p);
    return null;
  }

  public static final javax.baja.sys.Property homePage = newProperty(0, javax.baja.naming.BOrd.NULL, null);
  public static final javax.baja.sys.Property navFile = newProperty(0, javax.baja.naming.BOrd.NULL, null);
  public javax.baja.naming.BOrd getHomePage() { return (javax.baja.naming.BOrd)get(homePage); }
  public javax.baja.naming.BOrd getNavFile() { return (javax.baja.naming.BOrd)get(navFile); }
}
