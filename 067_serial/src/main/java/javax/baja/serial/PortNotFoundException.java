package javax.baja.serial;

import javax.baja.sys.BajaException;

/**
 * PortNotFoundException is thrown if attempting to
 * open a port that does not exist.
 *
 */
public class PortNotFoundException extends BajaException {

    public PortNotFoundException() {}

    public PortNotFoundException(String msg) { super(msg); }

    /**
     * Changing this value stops earlier serialized copies from deserializing.
     */
    private static final long serialVersionUID = 780377788439913811L;

}
