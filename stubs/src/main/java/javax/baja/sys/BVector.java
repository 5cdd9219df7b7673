// Stand-in for the host framework: a struct that holds a list of dynamic properties.
package javax.baja.sys;

public class BVector extends BComponent
{
}
