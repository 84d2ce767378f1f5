/*
 * Wraps the urls list of a shorten answer, one ShortUrl per entry.
 */
package com.sylazo.android.type;

import java.util.List;

public class ShortUrlResponse {

	private List<ShortUrl> urls;

	public List<ShortUrl> getUrls() {
		return urls;
	}

	public void setUrls(List<ShortUrl> urls) {
		this.urls = urls;
	}
}
