/*
 * Holds one shortened url, read from the JSON key url_short through the annotated setter.
 */
package com.sylazo.android.type;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One shortened url of short_url/shorten.json.
 */
public class ShortUrl {

	private String urlShort;

	public String getUrlShort() {
		return urlShort;
	}

	@JsonProperty("url_short")
	public void setUrlShort(String urlShort) {
		this.urlShort = urlShort;
	}
}
