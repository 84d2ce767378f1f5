/*
 * Reads the push settings once from a properties asset into a plain value object that Halo keeps.
 * Each key falls back to its own default, so a file can set only some of them.
 */
package com.ixbetec.halo;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The push server settings, read from the app's asset halo.properties (serverHost, serverPort,
 * debuggable, loginSasl, watchIncomingPacket, watchOutcomingPacket).
 */
public class HaloConfigOptions {

	public final static String CONFIG_FILE = "halo.properties";

	private String serverHost;
	private int serverPort;
	private boolean debuggable;
	private boolean loginSasl;
	public boolean watchIncomingPacket;
	public boolean watchOutcomingPacket;

	/**
	 * A missing or unreadable file leaves the defaults: localhost:5222, SASL login, nothing
	 * watched.
	 */
	public static HaloConfigOptions loadDefaultOptions(Context context) {
		Properties props = new Properties();
		// The stream is closed in the finally even when load fails. Any IOException, from opening
		// or from reading, leaves props empty or partial, and the defaults below fill the gaps.
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.error("Unable to read " + CONFIG_FILE + ": " + e.getMessage());
		}
		HaloConfigOptions opts = new HaloConfigOptions();
		opts.serverHost = props.getProperty("serverHost", "localhost").trim();
		// A serverPort value that is not a whole number, such as "52x", throws
		// NumberFormatException out of this method.
		opts.serverPort = Integer.parseInt(props.getProperty("serverPort", "5222").trim());
		// parseBoolean is true only for "true" in any letter case, so "TRUE" turns a flag on while
		// "yes" or "1" leave it off.
		opts.debuggable = Boolean.parseBoolean(props.getProperty("debuggable", "false").trim());
		opts.loginSasl = Boolean.parseBoolean(props.getProperty("loginSasl", "true").trim());
		opts.watchIncomingPacket = Boolean.parseBoolean(props.getProperty("watchIncomingPacket", "false").trim());
		opts.watchOutcomingPacket = Boolean.parseBoolean(props.getProperty("watchOutcomingPacket", "false").trim());
		return opts;
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public boolean isDebuggable() {
		return debuggable;
	}

	public boolean isLoginSasl() {
		return loginSasl;
	}
}
