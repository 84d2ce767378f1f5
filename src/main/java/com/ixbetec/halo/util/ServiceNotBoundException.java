/*
 * An unchecked IllegalStateException subtype with only the two standard constructors and no extra
 * state.
 */
package com.ixbetec.halo.util;

public class ServiceNotBoundException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	public ServiceNotBoundException() {
		super();
	}

	public ServiceNotBoundException(String detailMessage) {
		super(detailMessage);
	}
	
}
