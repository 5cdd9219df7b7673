// Stand-in for the host framework: a table with no rows and no columns.
package com.tridium.collection;

import java.util.Collections;

import javax.baja.sys.BIObject;

public class BEmptyTable extends BListTable<BIObject>
{
  public BEmptyTable() { super(Collections.emptyList()); }
}
