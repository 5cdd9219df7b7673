// Stand-in for the host framework: a text that can be shown in a language.
package javax.baja.sys;

public interface Localizable
{
  String toString(Context cx);

  static Localizable fromLiteral(String text) { return cx -> text; }
}
