/*
 * Shows one service family as read-only text, made of "V", the version and the support label, for
 * example "V1 true" when no label facet is set. Saving returns the loaded value unchanged.
 */
package com.tridium.eibnetIp.ui.editors;

import com.tridium.eibnetIp.datatypes.BServiceFamily;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * This is the read-only Field Editor for one BServiceFamily of BSupportedServices:
 * its version and whether it is supported.
 */
public class BServiceFamilyFE
  extends BWbFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServiceFamilyFE.class);

  public BServiceFamilyFE()
  {
    setContent(field);
  }

  protected void doLoadValue(BObject val, Context c)
  {
    BServiceFamily family = (BServiceFamily)val;
    // The label is the trueText or falseText facet of the support slot, chosen by the flag. When
    // that facet is missing, the flag's own text "true" or "false" is used.
    String support = family.getSlotFacets(BServiceFamily.support)
      .gets(family.getSupport() ? "trueText" : "falseText", String.valueOf(family.getSupport()));
    field.setText("V" + family.getVersion() + " " + support);
  }

  protected BObject doSaveValue(BObject val, Context c)
  {
    // Nothing in the editor can change, so the same object is returned.
    return val;
  }

  BTextField field = new BTextField("", 20, false);
}
