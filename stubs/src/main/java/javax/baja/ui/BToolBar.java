// Stand-in for the host framework: a bar of buttons.
package javax.baja.ui;

public class BToolBar extends BWidget
{
}
