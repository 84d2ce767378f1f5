/*
 * A FoxflyException subtype for unreadable responses, built empty, with a message, or wrapping the
 * underlying exception.
 */
package com.sylazo.android.error;

/**
 * Thrown when a response body cannot be read into the expected form.
 */
public class ParseException extends FoxflyException {

	private static final long serialVersionUID = -3360717484409431264L;

	public ParseException() {
	}

	public ParseException(String detailMessage) {
		super(detailMessage);
	}

	public ParseException(Exception e) {
		super(e);
	}
}
