/*
 * Checked exception for I/O failures during HTTP calls; both HTTP managers wrap IOExceptions in
 * it.
 */
package com.sylazo.android.error;

public class NetworkException extends FoxflyException {
    public NetworkException() {
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(Exception e) {
        super(e);
    }
}
