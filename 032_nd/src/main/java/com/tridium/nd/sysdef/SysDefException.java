/*
 * Unchecked runtime exception that provider sessions use to report a closed session and to wrap
 * failed inserts and updates.
 */
package com.tridium.nd.sysdef;

import javax.baja.sys.BajaRuntimeException;

public class SysDefException extends BajaRuntimeException {

    private static final long serialVersionUID = 7912743192133198313L;

    public SysDefException() {
        super();
    }

    public SysDefException(String msg) {
        super(msg);
    }

    public SysDefException(Throwable cause) {
        super(cause);
    }

    public SysDefException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
