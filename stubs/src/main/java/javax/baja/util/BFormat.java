// Stand-in for the host framework: a text pattern whose $name parts are read from an object's getName() (or getName(Context)) methods, a value by its text.
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BFormat extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");

  public static BFormat make(String pattern) { return new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  public String format(Object source)
  {
    Matcher m = VAR.matcher(pattern);
    StringBuffer b = new StringBuffer();
    while (m.find())
    {
      String name = m.group(1) != null ? m.group(1) : m.group(2);
      String value;
      try
      {
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Object v;
        try { v = source.getClass().getMethod(getter).invoke(source); }
        catch (NoSuchMethodException e) { v = source.getClass().getMethod(getter, javax.baja.sys.Context.class).invoke(source, (Object)null); }
        value = v instanceof BObject ? ((BObject)v).toString(null) : String.valueOf(v);
      }
      catch (ReflectiveOperationException e) { value = m.group(); }
      m.appendReplacement(b, Matcher.quoteReplacement(value));
    }
    m.appendTail(b);
    return b.toString();
  }

  public String getPattern() { return pattern; }
  public String encodeToString() { return pattern; }
  public BObject decodeFromString(String s) { return make(s); }

  private static final Pattern VAR = Pattern.compile("\\$([a-zA-Z]+)|%([a-zA-Z]+)%");
  private final String pattern;

  /** The pattern that reads the lexicon key of the module (the default when given and the key is missing). */
  public static String getLexiconPattern(String module, String key, String def) { return def == null ? "%lexicon(" + module + ":" + key + ")%" : "%lexicon(" + module + ":" + key + ":" + def + ")%"; }
}
