// Stand-in for the host framework: an edge pane shaped like an I-beam (top, left, center, right, bottom).
package com.tridium.platform.ui.util;

import javax.baja.ui.pane.BEdgePane;

public class BIBeamPane extends BEdgePane
{
}
