/*
 * Root checked exception for the app's failures, with constructors for no detail, a message, or a
 * wrapped cause.
 */
package com.sylazo.android.error;

public class FoxflyException extends Exception {

    public FoxflyException() {
    }

    public FoxflyException(String detailMessage) {
        super(detailMessage);
    }

    public FoxflyException(Exception e) {
        super(e);
    }
}
