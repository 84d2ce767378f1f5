package com.sylazo.android.util;

/**
 * Builds service urls from a domain (which may carry a port and path) and an api path.
 */
public class UrlUtil {

	public static final String getApiUrl(String domain, String path) {
		return "http://" + domain + "/" + path;
	}

	public static final String getSSLApiUrl(String domain, String path) {
		return "https://" + domain + "/" + path;
	}
}
