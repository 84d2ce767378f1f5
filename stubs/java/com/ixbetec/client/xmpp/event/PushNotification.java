// Stand-in for the maker's XMPP client library (com.ixbetec.client.xmpp), which no package
// registry serves: a small working client on Smack 3.2.1 and Guava's EventBus.
package com.ixbetec.client.xmpp.event;

import java.util.Map;

/**
 * One push, posted on the client's event bus for each incoming message whose body is the push
 * JSON: {"pushId":..., "message":..., "payload":..., "extra":{...}}.
 */
public class PushNotification {

	private String pushId;
	private String message;
	private String payload;
	private Map<String, Object> extra;

	public PushNotification(String pushId, String message, String payload, Map<String, Object> extra) {
		this.pushId = pushId;
		this.message = message;
		this.payload = payload;
		this.extra = extra;
	}

	public String getPushId() {
		return pushId;
	}

	public String getMessage() {
		return message;
	}

	public String getPayload() {
		return payload;
	}

	public Map<String, Object> getExtra() {
		return extra;
	}
}
