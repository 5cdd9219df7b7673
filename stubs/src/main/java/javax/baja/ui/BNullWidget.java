// Stand-in for the host framework: an empty widget that fills a cell of a pane.
package javax.baja.ui;

public class BNullWidget extends BWidget
{
}
