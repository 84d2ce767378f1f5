/*
 * Answers connectivity questions for the push library. The active network's state and type come
 * from the ConnectivityManager reached through Halo's context, so those calls need Halo.takeOff to
 * have run. The IP lookup walks the interfaces directly and needs no context.
 */
package com.ixbetec.halo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state through Halo's application context.
 */
public class Network {

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) Halo.shared().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// No active network gives a null info, which is read as not connected rather than as an
		// error.
		return info != null && info.isConnected();
	}

	/**
	 * "WIFI", "MOBILE", ...; null with no active network.
	 */
	public static String typeName() {
		NetworkInfo info = getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}

	/**
	 * The first IPv4 address of an interface that is up and not the loopback; null when there is
	 * none.
	 */
	public static String getActiveIPAddress() {
		try {
			// Interfaces are visited in the order the platform lists them, and the first
			// qualifying IPv4 address wins; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Logger.warn("Unable to list network interfaces: " + e.getMessage());
		}
		return null;
	}
}
