// Stand-in for the host framework: one "scheme:body" part of an ord.
package javax.baja.naming;

public interface OrdQuery
{
  String getScheme();
  String getBody();
  default boolean isHost() { return false; }
  default boolean isSession() { return false; }
}
