// Stand-in for the host framework: a named group of tags that is applied to an entity as a whole.
package javax.baja.tag;

public interface TagGroupInfo
{
}
