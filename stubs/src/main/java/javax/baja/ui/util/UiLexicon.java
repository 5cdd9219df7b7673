// Stand-in for the host framework: the lexicon of the module of a UI class.
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

public class UiLexicon
{
  public UiLexicon(Class<?> cls) { lexicon = Lexicon.make(cls); module = javax.baja.sys.Sys.getModuleForClass(cls).getModuleName(); }

  public String get(String key) { return lexicon.get(key); }
  public String getText(String key) { return lexicon.getText(key); }

  private final Lexicon lexicon;

  /** The name of the module whose lexicon this is. */
  public final String module;

  private UiLexicon(String module) { this.lexicon = Lexicon.make(module); this.module = module; }
  /** The lexicon of the UI toolkit's own module. */
  public static UiLexicon bajaui() { return BAJAUI; }
  private static final UiLexicon BAJAUI = new UiLexicon("bajaui");
}
