// Stand-in for the host framework: a value that can be stored as data (a simple value).
package javax.baja.data;

import javax.baja.sys.BInterface;

public interface BIDataValue extends BInterface
{
}
