package javax.baja.serial;

import javax.baja.sys.BajaRuntimeException;

/**
 * PortClosedException.
 * It is thrown when performing an IO operation on a closed PortSession.
 *
 */
public class PortClosedException extends BajaRuntimeException {

    public PortClosedException() {}

    public PortClosedException(String msg) { super(msg); }

    /**
     * Fixed so serialized instances still deserialize; changing it breaks that.
     */
    private static final long serialVersionUID = -4304561983752533200L;

}
