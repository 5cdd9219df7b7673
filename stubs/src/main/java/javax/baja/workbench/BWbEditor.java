// Stand-in for the host framework: a widget that edits a value (base of the field editors).
package javax.baja.workbench;

import javax.baja.ui.BWidget;

public abstract class BWbEditor extends BWidget
{
}
