package com.tridium.smartTableHx.export;

import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The style of a PDF export: the image (ord) at the top of the page. */
public class BPdfStyle
  extends BComponent
{
  public static final Property image = newProperty(0, "module://smartTableHx/rc/logo.png", null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPdfStyle.class);

  public BImage getImage() { return BImage.make(getString(image)); }
}
