// Stand-in for the host framework: an object that belongs to categories, set on it or inherited.
package javax.baja.category;

public interface BICategorizable
{
  BCategoryMask getCategoryMask();
  BCategoryMask getAppliedCategoryMask();
}
