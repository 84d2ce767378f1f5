/*
 * Checked exception that can carry a structured ErrorInfo parsed from a server error response. Its
 * message is the info's error message, and toString prints the info when present, otherwise the
 * usual exception text.
 */
package com.sylazo.android.error;

import com.sylazo.android.type.ErrorInfo;

public class ErrorCodeException extends FoxflyException {

    private ErrorInfo errorInfo;

    public ErrorCodeException() {
    }

    public ErrorCodeException(String detailMessage) {
        super(detailMessage);
    }

    public ErrorCodeException(Exception e) {
        super(e);
    }

    public ErrorCodeException(ErrorInfo errorInfo) {
        super(errorInfo.getErrorMessage());
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public String toString() {
        return errorInfo != null ? errorInfo.toString() : super.toString();
    }

}
