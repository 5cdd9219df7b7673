// Stand-in for the host framework: a keyboard shortcut of a command.
package javax.baja.ui;

public class BAccelerator
{
}
