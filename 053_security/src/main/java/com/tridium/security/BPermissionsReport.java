/*
 * Builds, from station BQL queries and the role, user and category services, a nested map of which
 * roles give each user each permission on each protected component.
 * getRolesWhichGrantPermissionsOnCategories first indexes every role by category number and
 * permission into a RolePermissionSummary. getPermissionsReport then walks every user and every
 * protected item, and matches the item's category mask, the user's effective permissions and the
 * user's own roles against that index. getRolesWhichGrantPermissionsOnCategories, getInformation
 * and getPermissionsReport return null while the component is running. Category numbers run from 1
 * up to the category service's maximum index, which is read again on each call.
 */
package com.tridium.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.baja.category.BCategoryMask;
import javax.baja.category.BCategoryService;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.role.BIRole;
import javax.baja.role.BRoleService;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BTypeSpec;

/**
 * BPermissionsReport is responsible for running the BQL queries and fetching information regarding roles
 * and their permissions on various secure components.
 */

public class BPermissionsReport
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermissionsReport.class);

  private static final int MAX_PERMISSION_INDEX = 7;
  private static final int ADMIN_PERMISSION_OFFSET = 4;

  /**
   * Collects, for each category and permission, the roles which grant that permission on the category.
   * If the component is running, this method will return null.
   */
  public RolePermissionSummary getRolesWhichGrantPermissionsOnCategories()
  {
    if (this.isRunning())
    {
      return null;
    }

    BRoleService roleService = BRoleService.getService();
    // Each role id is resolved to its role object once, so the triple loop below reuses one list
    // instead of looking roles up for every category and permission.
    List<BIRole> allRoles = roleService.getRoleIds().stream().map(roleId -> roleService.getRole(roleId)).collect(Collectors.toList());
    // Used as an inclusive upper bound, because category numbers start at 1.
    int numberOfCategories = getCategoryCount();

    RolePermissionSummary summary = new RolePermissionSummary();

    /*
    for each category
      for each permission
        for each role
          if role has permission on the category
            add role to summary
     */
    for (int categoryNumber = 1; categoryNumber <= numberOfCategories; categoryNumber++) {
      for (BPermissions permission : BPermissions.getAllPermissions()) {
        for (BIRole role : allRoles) {
          // The permissions are checked for this category number only; for example, a role
          // granting read on category 3 is recorded only under (3, read).
          if (role.getPermissions().getPermissions(categoryNumber).has(permission)) {
            summary.addRole(categoryNumber, permission, role);
          }
        }
      }
    }

    return summary;
  }

  private static int getCategoryCount() {
    BCategoryService categoryService = (BCategoryService)Sys.getService(BCategoryService.TYPE);
    return categoryService.getMaxCategoryIndex();
  }

  private Map<String, ReportInformation> getInformation()
  {
    if (this.isRunning())
    {
      return null;
    }

    // This returns all components which may have secured items
    BOrd bord = BOrd.make("station:|slot:/|bql: select name, slotPath, handle, type from baja:IProtected");
    // The BQL result is cast to a table so it can be walked with a cursor; the columns below are
    // taken by position, matching the select clause order name, slotPath, handle, type.
    BITable<? extends BIObject> table = (BITable<? extends BIObject>)bord.resolve(null).get();

    ColumnList columns = table.getColumns();
    Column nameColumn = columns.get(0);
    Column slotPathColumn = columns.get(1);
    Column handleColumn = columns.get(2);
    Column typeColumn = columns.get(3);

    TableCursor<?> tableCursor = table.cursor();
    // Keyed by slot path, so a later row with the same path replaces an earlier one.
    Map<String, ReportInformation> reportInformation = new HashMap<>(); // Key: SlotPath
    while (tableCursor.next())
    {
      String name = tableCursor.cell(nameColumn).toString();
      String slotPath = tableCursor.cell(slotPathColumn).toString();
      String handle = tableCursor.cell(handleColumn).toString();
      // The type cell is a BTypeSpec, and only its type name is kept.
      String type = ((BTypeSpec)tableCursor.cell(typeColumn)).getTypeName();

      reportInformation.put(slotPath, new ReportInformation(name, slotPath, handle, type));
    }

    return reportInformation;
  }

  public PermissionsReport getPermissionsReport()
  {
    if (this.isRunning())
    {
      return null;
    }
    BOrd bord = BOrd.make("station:|slot:/|bql: select ord from baja:IProtected");
    BITable<? extends BIObject> protectedItems = (BITable<? extends BIObject>)bord.resolve(null).get();

    // Built once and shared by all users and items; its size comes from a separate
    // getCategoryCount call, so the category count must not change between the two reads.
    RolePermissionSummary itemToPermissionToRoles = getRolesWhichGrantPermissionsOnCategories();
    int numberOfCategories = getCategoryCount();

    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);

    PermissionsReport report = new PermissionsReport();
    /*
   for each user
      for each protectedItem
    if user has BPermissions
      for each permission which user has on protectedItem
        for each role which grants permission on item
          if user has role
            record permission, protectedItem, user and role
     */
    for (BUser user : userService.getUsers()) {
      report.addUser(user);
      // A new cursor is opened for each user because the previous one was read to its end;
      // try-with-resources closes it after each pass.
      try (TableCursor<? extends BIObject> cursor = protectedItems.cursor())
      {
        while (cursor.next())
        {
          BIProtected protectedItem = (BIProtected) cursor.get();
          // Every item gets empty role lists for all permissions before any role is added, so
          // addRole below never meets a null and items with no granting role still appear.
          report.addProtectedItemPermissions(user, protectedItem);
          BPermissions permissionsOnThisItem = user.getPermissionsFor(protectedItem);
          // The user's whole role set is used, not a set filtered to this item.
          Set<BIRole> rolesOnThisItem = user.getRoleSet();
          BCategoryMask itemCategoryMask = protectedItem.getCategoryMask();

          for (BPermissions permission : BPermissions.getAllPermissions())
          {
            for (int categoryIndex = 1; categoryIndex <= numberOfCategories; categoryIndex++)
            {
              // A role is recorded only if the item carries this category and the user holds the
              // permission on the item. Example: an item in categories 2 and 5 with the user
              // holding read records each of the user's roles that grants read on 2 or 5, and a
              // role granting read on both is added twice.
              if (itemCategoryMask.get(categoryIndex) && permissionsOnThisItem.has(permission))
              {
                List<BIRole> roles = itemToPermissionToRoles.getRoles(categoryIndex, permission);
                for (BIRole role : roles)
                {
                  if (rolesOnThisItem.contains(role))
                  {
                    report.addRole(user, protectedItem, permission, role);
                  }
                }
              }
            }
          }
        }
      }
    }

    return report;
  }



  static class ReportInformation {
    private String name;
    private String slotPath;
    private String handle;
    private String type;

    public ReportInformation(String name, String slotPath, String handle, String type) {
      this.name = name;
      this.slotPath = slotPath;
      this.handle = handle;
      this.type = type;
    }
  }

  static class RolePermissionSummary {

    /**
     * The outer list is indexed by category number, and index 0 holds null.
     */
    private ArrayList<HashMap<BPermissions, ArrayList<BIRole>>> categoryToPermissionToRoles = new ArrayList<>();

    public RolePermissionSummary() {
      int categoryCount = getCategoryCount();
      // Capacity is categoryCount+1 so that, after the null at index 0, the last category number
      // is a valid index; for 4 categories the slots are 0 to 4.
      this.categoryToPermissionToRoles = new ArrayList<>(categoryCount+1);
      // Categories are numbered from 1, so index 0 is left unused
      categoryToPermissionToRoles.add(null);
      for (int i = 1; i<=categoryCount; i++) {
        categoryToPermissionToRoles.add(new HashMap<>());
        for (BPermissions permission : BPermissions.getAllPermissions()) {
          categoryToPermissionToRoles.get(i).put(permission, new ArrayList<>());
        }
      }
    }

    public List<BIRole> getRoles(int category, BPermissions permission) {
      // A category above the count read at construction throws IndexOutOfBoundsException, and
      // category 0 hits the null placeholder and throws NullPointerException.
      return categoryToPermissionToRoles.get(category).get(permission);
    }

    public void addRole(int category, BPermissions permission, BIRole role) {
      categoryToPermissionToRoles.get(category).get(permission).add(role);
    }
  }

  static class PermissionsReport {

    /**
     * Maps user to protected item to permission to the roles granting it.
     */
    Map<BUser, HashMap<BIProtected, Map<BPermissions, ArrayList<BIRole>>>> permissionsReport = new HashMap<>();

    public void addUser(BUser user)
    {
      // put replaces any existing entry, so adding the same user twice discards the items already
      // recorded for that user.
      permissionsReport.put(user, new HashMap<>());
    }

    public void addProtectedItemPermissions(BUser user, BIProtected protectedItem)
    {
      // Populate map so that callers don't have to check for NULL
      Map<BPermissions, ArrayList<BIRole>> permissionToRole = new HashMap<>();
      for (BPermissions permission : BPermissions.getAllPermissions()) {
        permissionToRole.put(permission, new ArrayList<>());
      }

      permissionsReport.get(user).put(protectedItem,permissionToRole);
    }

    public void addRole(BUser user, BIProtected protectedItem, BPermissions permission, BIRole role)
    {
      // addUser and addProtectedItemPermissions must already have been called for this user and
      // item; otherwise a get returns null and this throws NullPointerException.
      permissionsReport.get(user).get(protectedItem).get(permission).add(role);
    }
  }
}
