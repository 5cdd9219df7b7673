package com.tridium.workbench.category;

import javax.baja.category.BCategory;
import javax.baja.category.BCategoryService;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.workbench.BWbShell;

/**
 * Category is one index of the category service with the name shown for it.
 */
public class Category
{
  Category(int index, String display)
  {
    this.index = index;
    this.display = display;
  }

  /**
   * Load the categories of the station of the shell's active ord (or of this station when there
   * is no shell): at least size slots, index 0 unused; an index that no category holds shows its number.
   */
  public static Result load(BWbShell shell, int size)
  {
    BCategoryService service = null;
    try
    {
      BOrd base = shell == null ? BOrd.make("station:|slot:/") : shell.getActiveOrd();
      service = (BCategoryService)BOrd.make(base, "service:baja:CategoryService").get();
      service.lease(1);
    }
    catch (Exception e)
    {
      service = null;
    }

    BCategory[] cats = service == null ? new BCategory[0] : service.getChildren(BCategory.class);
    int len = size;
    for (int i = 0; i < cats.length; ++i)
      len = Math.max(len, cats[i].getIndex() + 1);

    Category[] result = new Category[len];
    for (int i = 0; i < len; ++i)
      result[i] = new Category(i, String.valueOf(i));
    for (int i = 0; i < cats.length; ++i)
    {
      int index = cats[i].getIndex();
      if (index > 0) result[index] = new Category(index, cats[i].getDisplayName(null));
    }
    return new Result(result, service);
  }

  public String toString() { return index + ":" + display; }

  public final int index;
  public final String display;

  /**
   * Result is the categories by index and the service they came from (null when there is none).
   */
  public static class Result
  {
    Result(Category[] categories, BCategoryService service)
    {
      this.categories = categories;
      this.service = service;
    }

    public final Category[] categories;
    public final BCategoryService service;
  }
}
