// Stand-in for the host framework: a name pattern with "*" wildcards.
package javax.baja.util;

public class PatternFilter
{
}
