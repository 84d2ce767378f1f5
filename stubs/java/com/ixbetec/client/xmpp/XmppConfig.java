// Stand-in for the maker's XMPP client library (com.ixbetec.client.xmpp), which no package
// registry serves: a small working client on Smack 3.2.1 and Guava's EventBus.
package com.ixbetec.client.xmpp;

/**
 * The account and server one XmppClient.startup connects with.
 */
public class XmppConfig {

	private String username;
	private String password;
	private String resource;
	private String host;
	private int port = 5222;
	private boolean debuggable;
	private boolean saslLogin = true;
	private boolean watchPacketIncoming;
	private boolean watchPacketOutcoming;

	public XmppConfig(String username, String password, String resource) {
		this.username = username;
		this.password = password;
		this.resource = resource;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getResource() {
		return resource;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isDebuggable() {
		return debuggable;
	}

	public void setDebuggable(boolean debuggable) {
		this.debuggable = debuggable;
	}

	public boolean isSaslLogin() {
		return saslLogin;
	}

	public void setSaslLogin(boolean saslLogin) {
		this.saslLogin = saslLogin;
	}

	public boolean isWatchPacketIncoming() {
		return watchPacketIncoming;
	}

	public void setWatchPacketIncoming(boolean watchPacketIncoming) {
		this.watchPacketIncoming = watchPacketIncoming;
	}

	public boolean isWatchPacketOutcoming() {
		return watchPacketOutcoming;
	}

	public void setWatchPacketOutcoming(boolean watchPacketOutcoming) {
		this.watchPacketOutcoming = watchPacketOutcoming;
	}
}
