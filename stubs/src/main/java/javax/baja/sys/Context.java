// Stand-in for the host framework: the context of a call (language, facets, user, base).
package javax.baja.sys;

import java.util.Locale;

import javax.baja.naming.OrdTarget;

public interface Context
{
  Context NULL = new BasicContext();
  Context decoding = new BasicContext();
  Context copying = new BasicContext();

  String getLanguage();
  BObject getFacet(String name);
  BFacets getFacets();
  javax.baja.user.BUser getUser();
  OrdTarget getBase();

  static String getLanguageTag(Context cx)
  {
    String lang = cx == null ? null : cx.getLanguage();
    return lang == null ? Locale.getDefault().toLanguageTag() : lang;
  }
}
