// Stand-in for the maker's XMPP client library (com.ixbetec.client.xmpp), which no package
// registry serves: a small working client on Smack 3.2.1 and Guava's EventBus.
package com.ixbetec.client.xmpp;

/**
 * Thrown by XmppClient.startup when the connection or the login fails.
 */
public class XmppException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmppException(String message, Throwable cause) {
		super(message, cause);
	}
}
