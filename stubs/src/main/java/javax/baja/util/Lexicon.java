// Stand-in for the host framework: the localized texts of a module, read from the lexicon files
// that the folders ship (baja/<folder>/<module>.lexicon).
package javax.baja.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

public final class Lexicon
{
  public static Lexicon make(String module) { return new Lexicon(module, Sys.getLanguage()); }
  public static Lexicon make(String module, Context cx) { return new Lexicon(module, Context.getLanguageTag(cx)); }
  public static Lexicon make(String module, Locale locale) { return new Lexicon(module, locale.getLanguage()); }
  public static Lexicon make(String module, String language) { return new Lexicon(module, language); }
  public static Lexicon make(Class<?> cls) { return make(Sys.getModuleForClass(cls).getModuleName()); }
  public static Lexicon make(Class<?> cls, Context cx) { return make(Sys.getModuleForClass(cls).getModuleName(), cx); }
  public static Lexicon make(BModule module) { return make(module.getModuleName()); }
  public static Lexicon make(BModule module, Context cx) { return make(module.getModuleName(), cx); }

  private Lexicon(String module, String language)
  {
    this.module = module;
    this.language = language;
    this.props = Sys.getRegistry().getLexicon(module);
  }

  public String getModuleName() { return module; }
  public String getLanguage() { return language; }

  /** The text of the key, or null when the lexicon has none. */
  public String get(String key) { return props.getProperty(key); }
  public String get(String key, String def) { return props.getProperty(key, def); }
  /** The text of the key, or the key itself when the lexicon has none. */
  public String getText(String key) { return get(key, key); }
  public String getText(String key, Object... args) { return MessageFormat.format(getText(key), args); }

  public final String module;
  private final String language;
  private final Properties props;

  public static final javax.baja.file.FilePath LEXICON_HOME_PATH = new javax.baja.file.FilePath("~lexicon");
  public String getHtmlSafe(String key) { return org.owasp.encoder.Encode.forHtml(get(key)); }
  public String getHtmlSafeText(String key, Object... args) { return org.owasp.encoder.Encode.forHtml(getText(key, args)); }

  /** The keys and texts the module ships. */
  public Properties getModuleProperties() { return props; }
  /** The keys and texts of the language that override the module's (none are shipped apart). */
  public Properties getLanguageProperties() { return new Properties(); }
}
