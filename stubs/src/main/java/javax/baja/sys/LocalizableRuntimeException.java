// Stand-in for the host framework: an unchecked error whose text is a lexicon key of a module.
package javax.baja.sys;

import java.text.MessageFormat;

import javax.baja.util.Lexicon;

/**
 * Resolves the message in the constructor from the module's lexicon, filling placeholders through
 * MessageFormat only when args are given.
 */
public class LocalizableRuntimeException extends BajaRuntimeException implements Localizable
{
  public LocalizableRuntimeException(String module, String key) { this(module, key, null, null); }
  public LocalizableRuntimeException(String module, String key, Object[] args) { this(module, key, args, null); }
  public LocalizableRuntimeException(String module, String key, Throwable cause) { this(module, key, null, cause); }

  public LocalizableRuntimeException(String module, String key, Object[] args, Throwable cause)
  {
    super(text(module, key, args), cause);
    this.module = module; this.key = key; this.args = args;
  }

  private static String text(String module, String key, Object[] args)
  {
    String s = Lexicon.make(module).get(key);
    return args == null ? s : MessageFormat.format(s, args);
  }

  public String getModule() { return module; }
  public String getKey() { return key; }
  public String toString(Context cx) { return getMessage(); }

  private final String module, key;
  private final Object[] args;
}
