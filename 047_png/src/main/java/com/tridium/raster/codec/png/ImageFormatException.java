/*
 * Unchecked exception with an optional message; as a RuntimeException, it needs no throws
 * declaration.
 */
package com.tridium.raster.codec.png;

public class ImageFormatException extends RuntimeException {
	
	private static final long serialVersionUID = -9165760427790599967L;
	
public ImageFormatException() {
		super("");	

    }

    public ImageFormatException(final String message) {
        super(message);
    }
}
