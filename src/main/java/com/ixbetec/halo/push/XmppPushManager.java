/*
 * Keeps an XMPP push connection alive for the app. init decodes the stored Base64 credentials and
 * returns early if the client is already authenticated as that user. Otherwise it shuts the old
 * connection down, schedules a repeating heartbeat alarm, builds an XmppConfig from Halo's
 * options, registers a connectivity receiver and three event-bus subscribers, and starts the
 * client. The receiver calls init again when the network comes back and stops the client when it
 * drops. The subscribers set the TLS truststore before connecting and turn incoming pushes into
 * PushManager.deliverPush calls. shutdown undoes the alarm and the receiver, then calls
 * clearConnection.
 */
package com.ixbetec.halo.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.common.eventbus.Subscribe;
import com.ixbetec.client.xmpp.PrepareConnect;
import com.ixbetec.client.xmpp.XmppClient;
import com.ixbetec.client.xmpp.XmppConfig;
import com.ixbetec.client.xmpp.XmppException;
import com.ixbetec.client.xmpp.event.PushNotification;
import com.ixbetec.halo.Halo;
import com.ixbetec.halo.HaloConfigOptions;
import com.ixbetec.halo.Logger;
import com.ixbetec.halo.Network;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.util.Base64;

public class XmppPushManager {

	public final static String version = "1.0.0";
	/**
	 * Created when the class loads; shared() hands out this object.
	 */
	private final static XmppPushManager instance = new XmppPushManager();
	
	/**
	 * Static, so one receiver exists per process no matter how many managers there are;
	 * initializeReceiver registers it only while this is null, and shutdown resets it to null.
	 */
	private static BroadcastReceiver connectivityChanged;
	private String ipAddress;
	/**
	 * Set by init only after the credential and already-connected checks pass; shutdown needs it
	 * to cancel the alarm and unregister the receiver, so before that point those steps are
	 * skipped.
	 */
	private Context context;
	private XmppConfig xmppConfig;
	private XmppEventPublisher xmppEventPublisher;
	private PreConnectListener preConnectListener;
	private PushNotificationListener pushNotificationListener;
	/**
	 * Kept so shutdown can cancel the same alarm that startHeartbeat scheduled.
	 */
	private PendingIntent heartbeat;
	
	private XmppClient xmppClient;
	
	public XmppPushManager() {
		this.xmppClient = XmppClient.getInstance();
		this.xmppEventPublisher = new XmppEventPublisher();
		this.preConnectListener = new PreConnectListener();
		this.pushNotificationListener = new PushNotificationListener();
	}

	public static XmppPushManager shared() {
		return instance;
	}

	/**
	 * Initialize and establish connection with IPush XMPP server (registration user). a BroadcastReceiver will be created to
	 * watch network status. If network failed or reconnected, init or stop connection automatically.
	 */
	public synchronized boolean init(Context context) {
		PushPreferences prefs = PushManager.shared().getPreferences();
		String xmppPass = prefs.getXmppPassword();
		String xmppUser = prefs.getXmppUsername();
		
		// An empty decoded username makes init fail before anything is shut down or scheduled.
		String username = new String(Base64.decode(xmppUser));
		if ("".equals(username)) {
			Logger.error("no username or password for xmpp!");
			return false;
		}
		
		// A connected, authenticated client for the same user is left alone, so repeated
		// connectivity broadcasts do not force a reconnect.
		if (xmppClient.connected() && xmppClient.isAuthenticated()) {
			String currentUsername = xmppClient.getUsername();
			if (currentUsername != null && StringUtils.equals(currentUsername, username)) {
				Logger.debug("已经连接，并且已经授权，无需再次登录");
				return true;
			}
		}
		
		// Shutdown and the heartbeat happen before the password check, so an empty password
		// returns false with the client already stopped and the alarm scheduled.
		xmppClient.shutdown();
		// 创建心跳机制
		this.context = context;
		startHeartbeat(context);
		
		String password = new String(Base64.decode(xmppPass));
		if ("".equals(password)) {
			Logger.error("no username or password for xmpp!");
			return false;
		}

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId(); 
		String resource = prefs.getXmppResource();
		if (resource == null || "".equals(resource)) {
			// With no stored resource, the resource becomes "android#" followed by the telephony
			// device id.
			resource = "android#" + deviceId;
		}
		
		HaloConfigOptions opts = Halo.shared().getHaloConfigOptions();
		this.xmppConfig = new XmppConfig(username, password, resource);
		xmppConfig.setHost(opts.getServerHost());
		xmppConfig.setPort(opts.getServerPort());
		xmppConfig.setDebuggable(opts.isDebuggable());
		xmppConfig.setSaslLogin(opts.isLoginSasl());
		xmppConfig.setWatchPacketIncoming(opts.watchIncomingPacket);
		xmppConfig.setWatchPacketOutcoming(opts.watchOutcomingPacket);
		
		// the password is left out of the log on purpose
		Logger.debug("XmppConfig[username=" + username + ", resource=" + resource + ", host=" + opts.getServerHost()
				+ ", port=" + opts.getServerPort() + "]");
		
		// The receiver and listeners are registered before startup so that PrepareConnect reaches
		// PreConnectListener while the connection is being set up.
		initializeReceiver(context);
		xmppClient.register(preConnectListener);
		xmppClient.register(pushNotificationListener);
		xmppClient.register(xmppEventPublisher);
		Logger.info("xmpp client listener registered");
		
		try {
			// If startup throws, init returns false but the receiver, listeners and heartbeat stay
			// in place, so a later connectivity change retries.
			xmppClient.startup(xmppConfig);
		} catch (XmppException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	private void startHeartbeat(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction("com.ixbetec.halo.push.HEARTBEAT");
		intent.putExtra("alert", true);
		// Request code 0 with flags 0 yields the same PendingIntent for the same intent on each
		// call, so setRepeating replaces any earlier heartbeat alarm instead of adding a second
		// one.
		heartbeat = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First fires 15 minutes from now, then every 15 minutes.
		// ELAPSED_REALTIME_WAKEUP wakes the device and ignores wall-clock changes.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, heartbeat);
	}

	/**
	 * 监听网络状态变化
	 */
	private void initializeReceiver(Context context) {
		if (connectivityChanged == null) {
			connectivityChanged = new ConnectionWatcher();
			context.registerReceiver(connectivityChanged,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Tear down connection with XMPP server, and stop the heartbeat until the next init
	 */
	public void shutdown() {
		// Both null checks let shutdown run safely before init has ever stored a context.
		if (heartbeat != null && context != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(heartbeat);
			heartbeat = null;
		}
		if (connectivityChanged != null && context != null) {
			try{
				// unregisterReceiver throws if the receiver is not registered on this context;
				// that case is caught and logged, and the field is cleared either way.
				this.context.unregisterReceiver(connectivityChanged);
			} catch (RuntimeException e) {
				Logger.warn("还没有注册该监听器: " + connectivityChanged);
			}
			connectivityChanged = null; 
		}

		// clearConnection is also public on its own: it drops the connection and listeners but
		// leaves the heartbeat and receiver active, so the next connectivity change calls init
		// again.
		clearConnection();
	}

	/**
	 * clear connection with XMPP server, and unregister listeners
	 */
	public void clearConnection() {
		xmppClient.shutdown();
		try {
			if (preConnectListener != null)
				xmppClient.unregister(preConnectListener);
			if (pushNotificationListener != null)
				xmppClient.unregister(pushNotificationListener);
			if (xmppEventPublisher != null)
				xmppClient.unregister(xmppEventPublisher);
		} catch (RuntimeException e) {
			Logger.info("关闭服务时，无法注销监听器，应该是还没有注册: " + e.getMessage());
		}
	}

	/**
	 * Reacts to connectivity broadcasts. When connected it reruns init, which is cheap if the same
	 * user is already authenticated, using the stored context in preference to the broadcast's.
	 * When disconnected it only stops the client, leaving listeners, heartbeat and receiver
	 * registered.
	 */
	private class ConnectionWatcher extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			boolean connected = Network.isConnected();
			String status = "Connectivity changed: connected=" + connected;
			if (connected) {
				status += ", network type=" + Network.typeName();
			}
			Logger.info(status);
			
			if (connected) {
				if (intent != null
						&& intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)) {
					Logger.verbose("Network failover.");
				}
				
				// 重新初始化
				if (XmppPushManager.this.context != null) {
					XmppPushManager.this.init(XmppPushManager.this.context);
				} else {
					XmppPushManager.this.init(context);
				}
			} else {
				xmppClient.shutdown();
			}
		}
	}
	
	/**
	 * From API 14 (Ice Cream Sandwich) it uses the system "AndroidCAStore" with no path or
	 * password. Older releases use a BKS file taken from javax.net.ssl.trustStore, or else
	 * java.home/etc/security/cacerts.bks.
	 */
	private class PreConnectListener {
		@Subscribe public void prepareConnect(PrepareConnect preConnect) {
		    ConnectionConfiguration config = preConnect.getConfiguration();
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    	config.setTruststoreType("AndroidCAStore");
		        config.setTruststorePassword(null);
		        config.setTruststorePath(null);
		    } else {
		    	config.setTruststoreType("BKS");
		        String path = System.getProperty("javax.net.ssl.trustStore");
		        if (path == null) {
		             path = System.getProperty("java.home") + File.separator + "etc"
		                      + File.separator + "security" + File.separator
		                      + "cacerts.bks";
		        }
		        config.setTruststorePath(path);
		        config.setTruststorePassword(null);
		    }
		}
	}
	
	private boolean ipChanged() {
		String currentIp = Network.getActiveIPAddress();
    	Logger.verbose("Current IP: " + currentIp + ". Previous IP: "
    			+ this.ipAddress);
    	boolean changed;
    	if (this.ipAddress == null && currentIp != null) {
    		changed = true;
    	} else if (this.ipAddress != null && currentIp != null
    			&& !this.ipAddress.equals(currentIp)) {
    		changed = true;
    	} else {
    		changed = false;
    	}
    	
    	Logger.verbose("IP Changed: " + changed);
    	return changed;
	}
	
	/**
     * Update the local IP address setting.
     */
    synchronized public void setIPAddress(String ip) {
    	this.ipAddress = ip;
    }
    
    /**
     * Copies each extra as a string, so a null value becomes "null". The payload is added last
     * under a fixed key when it is non-empty, overwriting any extra of the same name, and then the
     * message, push id and extras are passed to PushManager.deliverPush.
     */
    private class PushNotificationListener {
    	@Subscribe public void onPush(PushNotification pushNotification) {
    		String payload = pushNotification.getPayload();
    		HashMap<String, String> extras = new HashMap<String, String>();
    		if (pushNotification.getExtra() != null && !pushNotification.getExtra().isEmpty()) {
    			for (Map.Entry<String, Object> entry : pushNotification.getExtra().entrySet()) {
    				extras.put(entry.getKey(), String.valueOf(entry.getValue()));
    			}
    		}
    		
			if (payload != null && payload.length() > 0) {
				extras.put("com.ixbetec.halo.push.STRING_EXTRA", payload);
			}
			
			PushManager.deliverPush(pushNotification.getMessage(), pushNotification.getPushId(), extras);
    	}
    }
}
