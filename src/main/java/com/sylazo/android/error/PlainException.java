/*
 * Checked exception the HTTP managers use for error bodies, not-found replies, and protocol or
 * encoding failures.
 */
package com.sylazo.android.error;

public class PlainException extends FoxflyException {

    private static final long serialVersionUID = 4188849830110519119L;

    public PlainException() {
    }

    public PlainException(String detailMessage) {
        super(detailMessage);
    }

    public PlainException(Exception e) {
        super(e);
    }
}
