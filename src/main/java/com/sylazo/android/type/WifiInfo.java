/*
 * Immutable record of one wireless network reading: the constructor stores address, ssid, channel
 * and signal strength, and the getters only return them, with no checks on the values.
 */
package com.sylazo.android.type;

public class WifiInfo {
	private String macAddress;
	private String ssid;
	private int channel;
	private int signalStrength;
	
	public WifiInfo(String macAddress, String ssid, int channel, int signalStrength) {
		this.macAddress = macAddress;
		this.ssid = ssid;
		this.channel = channel;
		this.signalStrength = signalStrength;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	public String getSSID() {
		return ssid;
	}
	public int getChannel() {
		return channel;
	}
	public int getSignalStrength() {
		return signalStrength;
	}
}
