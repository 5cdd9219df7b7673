package javax.baja.serial;

import javax.baja.sys.BajaException;

/**
 * PortDeniedException is thrown if access to a
 * PortSession is denied.
 *
 */
public class PortDeniedException extends BajaException {

    public PortDeniedException() {}

    public PortDeniedException(String msg) { super(msg); }

    /**
     * Keep fixed, or older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 9036570548064266431L;

}
