/*
 * Guava's EventBus calls each @Subscribe method for posted events of its parameter type, so once
 * registered this class logs every PrepareConnect with its target host and port.
 */
package com.ixbetec.halo.push;

import com.google.common.eventbus.Subscribe;
import com.ixbetec.client.xmpp.PrepareConnect;
import com.ixbetec.halo.Logger;

/**
 * Registered on the XMPP client's event bus by XmppPushManager; logs the client's connection
 * events.
 */
public class XmppEventPublisher {

	@Subscribe public void onPrepareConnect(PrepareConnect prepareConnect) {
		Logger.info("Connecting to " + prepareConnect.getConfiguration().getHost() + ":"
				+ prepareConnect.getConfiguration().getPort());
	}
}
