// Stand-in for the maker's XMPP client library (com.ixbetec.client.xmpp), which no package
// registry serves: a small working client on Smack 3.2.1 and Guava's EventBus.
package com.ixbetec.client.xmpp;

import com.google.common.eventbus.EventBus;
import com.ixbetec.client.xmpp.event.PushNotification;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.debugger.ConsoleDebugger;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One XMPP connection per process, through getInstance(). Subscribers register on its event bus;
 * startup posts a PrepareConnect before it connects, then a PushNotification for each incoming
 * message whose body is the push JSON. Events are delivered on the posting thread: PrepareConnect
 * on the caller's, PushNotification on Smack's listener thread. Reconnecting is left to the
 * caller.
 */
public class XmppClient {

	/** The XMPP domain of every account. */
	public final static String SERVICE_NAME = "localhost";

	private final static XmppClient instance = new XmppClient();

	private final EventBus eventBus = new EventBus("xmpp-client");
	private final ObjectMapper mapper = new ObjectMapper();
	private XMPPConnection connection;

	public static XmppClient getInstance() {
		return instance;
	}

	public void register(Object subscriber) {
		eventBus.register(subscriber);
	}

	/**
	 * @throws IllegalArgumentException if the object is not registered
	 */
	public void unregister(Object subscriber) {
		eventBus.unregister(subscriber);
	}

	/**
	 * Connects to config's host and port without TLS, logs in (SASL or not, as config says) and
	 * sends the initial presence, which also brings the messages the server kept while offline.
	 */
	public synchronized void startup(XmppConfig config) throws XmppException {
		ConnectionConfiguration cc = new ConnectionConfiguration(config.getHost(), config.getPort(), SERVICE_NAME);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setSASLAuthenticationEnabled(config.isSaslLogin());
		cc.setReconnectionAllowed(false);
		if (config.isDebuggable()) {
			// Smack's own default debugger is a Swing window.
			System.setProperty("smack.debuggerClass", ConsoleDebugger.class.getName());
			cc.setDebuggerEnabled(true);
		}
		eventBus.post(new PrepareConnect(cc));

		XMPPConnection conn = new XMPPConnection(cc);
		conn.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				onMessage((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		if (config.isWatchPacketIncoming()) {
			conn.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					System.out.println("XMPP in: " + packet.toXML());
				}
			}, null);
		}
		if (config.isWatchPacketOutcoming()) {
			conn.addPacketInterceptor(new PacketInterceptor() {
				public void interceptPacket(Packet packet) {
					System.out.println("XMPP out: " + packet.toXML());
				}
			}, null);
		}
		connection = conn;
		try {
			conn.connect();
			conn.login(config.getUsername(), config.getPassword(), config.getResource());
		} catch (XMPPException e) {
			conn.disconnect();
			throw new XmppException("Unable to log in as " + config.getUsername() + " at "
					+ config.getHost() + ":" + config.getPort(), e);
		}
	}

	/**
	 * Disconnects if connected.
	 */
	public synchronized void shutdown() {
		if (connected()) {
			connection.disconnect();
		}
	}

	public boolean connected() {
		return connection != null && connection.isConnected();
	}

	public boolean isAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}

	/**
	 * The bare user name of the logged-in account; null when not logged in.
	 */
	public String getUsername() {
		String user = connection == null ? null : connection.getUser();
		return user == null ? null : StringUtils.parseName(user);
	}

	@SuppressWarnings("unchecked")
	private void onMessage(Message message) {
		if (message.getBody() == null) {
			return;
		}
		try {
			Map<String, Object> push = mapper.readValue(message.getBody(), Map.class);
			eventBus.post(new PushNotification((String) push.get("pushId"), (String) push.get("message"),
					(String) push.get("payload"), (Map<String, Object>) push.get("extra")));
		} catch (IOException e) {
			System.err.println("XMPP message from " + message.getFrom() + " is not a push: " + e.getMessage());
		}
	}
}
