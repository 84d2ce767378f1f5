/*
 * Checked exception for location failures, built with no detail, a message, or a wrapped cause, as
 * its parent allows.
 */
package com.sylazo.android.error;

public class LocationException extends FoxflyException {

    private static final long serialVersionUID = -5584908409522882887L;

    public LocationException() {
    }

    public LocationException(String detailMessage) {
        super(detailMessage);
    }

    public LocationException(Exception e) {
        super(e);
    }

}
