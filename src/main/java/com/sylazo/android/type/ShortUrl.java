package com.sylazo.android.type;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One shortened url of short_url/shorten.json.
 */
public class ShortUrl {

	private String urlShort;
	private String urlLong;
	private int type;

	public String getUrlShort() {
		return urlShort;
	}

	@JsonProperty("url_short")
	public void setUrlShort(String urlShort) {
		this.urlShort = urlShort;
	}

	public String getUrlLong() {
		return urlLong;
	}

	@JsonProperty("url_long")
	public void setUrlLong(String urlLong) {
		this.urlLong = urlLong;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
