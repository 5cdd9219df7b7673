// Stand-in for the host framework: a value that a tag can hold.
package javax.baja.data;

import javax.baja.sys.BIObject;

public interface BIDataValue extends BIObject
{
}
