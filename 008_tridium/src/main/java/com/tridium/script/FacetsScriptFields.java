/*
 * Exposes the entries of a BFacets value as script fields, one per facet key, instead of
 * introspecting the class. Each FacetField captures the specific facets object and the value it
 * held when the field was made, so fields are tied to that object and report themselves as not
 * reusable. Lookups and listings build new fields on each call.
 */
package com.tridium.script;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

/**
 * FacetsScriptFields
 *
 */
public class FacetsScriptFields
  extends ScriptFields
{

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

  public FacetsScriptFields()
  {
    // Introspection is off, so the inherited map stays empty and every field comes from the facet
    // keys.
    super(BFacets.DEFAULT.getClass(), false);
  }

//////////////////////////////////////////////////////////////////////////
// ScriptFields
//////////////////////////////////////////////////////////////////////////

  public ScriptField getField(Object target, String name)
  {
    // check for facet
    BObject value = ((BFacets)target).get(name);
    // An unknown key yields null, with no fallback to inherited fields.
    if (value == null) return null;
    return new FacetField((BFacets)target, name, value);
  }

  public ScriptField[] getFields(Object target, boolean operatorOnly)
  {
    BFacets f = (BFacets)target;
    String[] list = f.list();
    ScriptField[] fields = new ScriptField[list.length];
    for(int i=0; i<fields.length; ++i)
      fields[i] = new FacetField(f, list[i], f.get(list[i]));
    return fields;
  }

//////////////////////////////////////////////////////////////////////////
// FacetField
//////////////////////////////////////////////////////////////////////////

  private class FacetField
    implements ScriptField
  {
    public FacetField(BFacets facets, String facetName, BObject value)
    {
      this.facets     = facets;
      this.facetName  = facetName;
      this.value      = value;
    }

    public String scriptName() { return facetName; }

    public String scriptDisplayName(Object target, Context cx)
    {
      // The field captured its facets object and value when it was created, so another target
      // would get stale data; the identity check rejects it.
      if (target != facets)
        throw new IllegalStateException("FacetField is instance specific.");

      // The language comes from the context when it gives one, else the system default; the key is
      // looked up in the baja lexicon, and a missing entry falls back to the friendly form of the
      // key.
      String lang = null;
      if (cx != null)
        lang = cx.getLanguage();
      if (lang == null)
        lang = Sys.getLanguage();
      String n = Lexicon.make("baja", lang).get(facetName);
      if (n != null) return n;
      return friendlyName();
    }

    public String friendlyName()
    {
      // The friendly name is computed on first use and kept for later calls.
      if (friendly == null) friendly = TextUtil.toFriendly(facetName);
      return friendly;
    }

    public boolean isProperty() { return false; }

    public boolean isReusable() { return false; }

    public Class scriptType() { return value.getClass(); }

    public Object scriptGet(Object target, Context context)
      throws Exception
    {
      if (target != facets)
        throw new IllegalStateException("FacetField is instance specific.");
      return value;
    }

    public int scriptFlags(Object target) { return 0; }

    public BFacets scriptFacets(Object target) { return BFacets.NULL; }

    BFacets facets;
    String facetName;
    BObject value;
    String friendly;
  }

}
