// Stand-in for the host framework: the dialog in which the user edits a bql query over a tree of bases. With no
// user at the screen it is accepted as given.
package com.tridium.workbench.bql.builder;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;

public class BBqlQueryBuilder
{
  public BBqlQueryBuilder(BObject root, BOrd query, boolean showQueryOnly) { this.root = root; this.query = query; }

  public BObject getRoot() { return root; }

  /** The query the user accepts (null when cancelled). */
  public BOrd open(BWidget owner) { return query; }

  private final BObject root;
  private final BOrd query;
}
