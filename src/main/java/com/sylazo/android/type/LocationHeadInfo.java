/*
 * Immutable group of five strings and one flag, all set in a single constructor call; no setters
 * exist, so every field is fixed at construction and only read back through the getters.
 */
package com.sylazo.android.type;

public class LocationHeadInfo {

	private String version;
	private String host;
	private String accessToken;
	private String addressLanguage;
	private boolean requestAddress;
	private String radioType;
	
	/**
	 * Arguments are stored as given with no null or format checks, so a null token or host passes
	 * straight through to the getters.
	 */
	public LocationHeadInfo(String version, String host, String accessToken, 
			String addressLanguage, boolean requestAddress, String radioType) {
		this.version = version;
		this.host = host;
		this.accessToken = accessToken;
		this.addressLanguage = addressLanguage;
		this.requestAddress = requestAddress;
		this.radioType = radioType;
	}
	
	public String getVersion() {
		return version;
	}
	public String getHost() {
		return host;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public String getAddressLanguage() {
		return addressLanguage;
	}
	public boolean getRequestAddress() {
		return requestAddress;
	}
	public String getRadioType() {
		return radioType;
	}
}
