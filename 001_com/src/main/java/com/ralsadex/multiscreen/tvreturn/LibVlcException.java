/*
 * Checked exception with the four standard constructors, all passing an optional message and cause
 * straight to Exception.
 */
package com.ralsadex.multiscreen.tvreturn;

/** LibVlcException is thrown when libvlc doesn't work. */
public class LibVlcException extends Exception {
    /**
     * A fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = -1909522348226924189L;

    public LibVlcException() {
	super();
    }

    public LibVlcException(String message) {
	super(message);
    }

    public LibVlcException(Throwable throwable) {
	super(throwable);
    }

    public LibVlcException(String message, Throwable throwable) {
	super(message, throwable);
    }
}
