// Stand-in for the host framework: a lexicon key of a module, read when shown.
package javax.baja.util;

public final class LexiconText
{
  public static LexiconText make(String module, String key) { return new LexiconText(module, key); }

  private LexiconText(String module, String key) { this.module = module; this.key = key; }

  public String getModule() { return module; }
  public String getKey() { return key; }
  public String getText() { return Lexicon.make(module).getText(key); }
  public String toString() { return getText(); }

  private final String module;
  private final String key;

  // Added for the platform daemon views (040).
  public static LexiconText make(javax.baja.sys.Type type, String key) { return make(type.getModule().getModuleName(), key); }
  /** The text, or the default when the lexicon has no such key. */
  public String get(javax.baja.sys.Context cx, String def) { return Lexicon.make(module, cx).get(key, def); }
  public String getText(javax.baja.sys.Context cx) { return Lexicon.make(module, cx).getText(key); }
}
