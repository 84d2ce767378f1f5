// Stand-in for the push service's server side: starts Debian's prosody (the real XMPP server,
// config in stubs/prosody) and, over Smack, creates a device's XMPP account by in-band
// registration and sends the push messages from its own "push" account.
package com.sylazo.stub;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class StubPush {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 5222;
	public static final String DOMAIN = "localhost";

	private static final String PUSH_USER = "push";
	private static final String PUSH_PASSWORD = "stub-push-secret";

	private static XMPPConnection pusher;
	// Device accounts are numbered from a random base, so a reused prosody rarely has them already.
	private static int nextIdentity = 10000 + new Random().nextInt(80000);

	/** Starts prosody with stubs/prosody/prosody.cfg.lua unless something listens on 5222; waits for it. */
	static void startProsody() {
		if (listening()) {
			System.err.println("[stub] something already listens on " + HOST + ":" + PORT + ", using it as the XMPP server");
			return;
		}
		File cfg = new File(System.getProperty("stubs.dir", "stubs"), "prosody/prosody.cfg.lua").getAbsoluteFile();
		File dir = new File(System.getProperty("stub.prosodyDir", "/tmp/stub-prosody"));
		deleteTree(dir);
		dir.mkdirs();
		ProcessBuilder pb = new ProcessBuilder("prosody", "-F", "--config", cfg.getPath());
		pb.environment().put("STUB_PROSODY_DIR", dir.getAbsolutePath());
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(dir, "console.log"));
		final Process process;
		try {
			process = pb.start();
		} catch (IOException e) {
			System.err.println("[stub] cannot start prosody: " + e);
			return;
		}
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				XMPPConnection connection = pusher;
				if (connection != null) {
					connection.disconnect();
				}
				process.destroy();
				try {
					if (!process.waitFor(5, TimeUnit.SECONDS)) {
						process.destroyForcibly();
					}
				} catch (InterruptedException ignored) {
				}
			}
		}));
		for (int i = 0; i < 200 && !listening() && process.isAlive(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (!listening()) {
			System.err.println("[stub] prosody did not come up, see " + dir + "/console.log");
		}
	}

	static boolean listening() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(HOST, PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	private static XMPPConnection connect() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		config.setSendPresence(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	/** Registers a new account named by a fresh number with the password; returns the number. */
	static synchronized int createAccount(String password) throws XMPPException {
		XMPPConnection connection = connect();
		try {
			for (int attempt = 0;; attempt++) {
				int identity = nextIdentity++;
				try {
					new AccountManager(connection).createAccount(String.valueOf(identity), password);
					return identity;
				} catch (XMPPException e) {
					boolean conflict = e.getXMPPError() != null
							&& (e.getXMPPError().getCode() == 409 || "conflict".equals(e.getXMPPError().getCondition()));
					if (!conflict || attempt >= 20) {
						throw e;
					}
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	private static XMPPConnection pusher() throws XMPPException {
		if (pusher != null && pusher.isConnected() && pusher.isAuthenticated()) {
			return pusher;
		}
		XMPPConnection connection = connect();
		try {
			new AccountManager(connection).createAccount(PUSH_USER, PUSH_PASSWORD);
		} catch (XMPPException ignored) {
			// registered earlier on this prosody
		}
		connection.login(PUSH_USER, PUSH_PASSWORD, "stub");
		pusher = connection;
		return pusher;
	}

	/** Sends body as a chat message to identity@localhost; prosody keeps it offline if the device is away. */
	static synchronized boolean send(int identity, String body) {
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				Message message = new Message(identity + "@" + DOMAIN, Message.Type.chat);
				message.setBody(body);
				pusher().sendPacket(message);
				return true;
			} catch (Exception e) {
				System.err.println("[stub] push to " + identity + " failed: " + e);
				if (pusher != null) {
					pusher.disconnect();
				}
				pusher = null;
			}
		}
		return false;
	}
}
