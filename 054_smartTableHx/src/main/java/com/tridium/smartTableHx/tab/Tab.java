package com.tridium.smartTableHx.tab;

import com.tridium.smartTableHx.BHxFieldSheet;

import javax.baja.hx.HxOp;
import javax.baja.sys.BObject;

/** A tab of a dialog: a field sheet on the op's target. */
public class Tab
{
  public Tab(BHxFieldSheet sheet, HxOp op)
  {
    this.sheet = sheet;
    this.op = op;
  }

  public void write() throws Exception { sheet.write(op); }

  public BObject save() throws Exception { return sheet.save(op); }

  private final BHxFieldSheet sheet;
  public final HxOp op;
}
