// Stand-in for the host framework: an object that carries tags and relations.
package javax.baja.tag;

public interface Entity
{
  Tags tags();
  Relations relations();
}
