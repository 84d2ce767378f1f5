// Stand-in for the maker's XMPP client library (com.ixbetec.client.xmpp), which no package
// registry serves: a small working client on Smack 3.2.1 and Guava's EventBus.
package com.ixbetec.client.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * Posted on the client's event bus right before it connects; subscribers may still change the
 * configuration.
 */
public class PrepareConnect {

	private ConnectionConfiguration configuration;

	public PrepareConnect(ConnectionConfiguration configuration) {
		this.configuration = configuration;
	}

	public ConnectionConfiguration getConfiguration() {
		return configuration;
	}
}
