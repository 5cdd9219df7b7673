// Stand-in for the host framework: an error whose text is a lexicon key of a module.
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class LocalizableRuntimeException extends BajaRuntimeException
{
  public LocalizableRuntimeException(String module, String key, Object[] args)
  {
    super(Lexicon.make(module).getText(key, args));
    this.module = module;
    this.key = key;
  }

  public String getModule() { return module; }
  public String getKey() { return key; }

  private final String module;
  private final String key;
}
