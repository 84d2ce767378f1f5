/*
 * Serializable page of subscription entries that Jackson fills from the JSON keys page_index,
 * page_count, all_page_count and data. The class only stores what it is given and has no logic of
 * its own.
 */
package com.sylazo.android.type;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SubscribeShow implements Serializable {

	private static final long serialVersionUID = 7440024683492316057L;
	/**
	 * The three counts are kept independently; nothing checks pageIndex against allPageCount or
	 * pageCount against the size of the list.
	 */
	private int pageIndex;
	private int pageCount;
	private int allPageCount;
	private List<SubscribeInfo> subscribeInfos;

	public int getPageIndex() {
		return pageIndex;
	}

	@JsonProperty("page_index")
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	@JsonProperty("page_count")
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getAllPageCount() {
		return allPageCount;
	}

	@JsonProperty("all_page_count")
	public void setAllPageCount(int allPageCount) {
		this.allPageCount = allPageCount;
	}

	public List<SubscribeInfo> getSubscribeInfos() {
		return subscribeInfos;
	}

	@JsonProperty("data")
	public void setSubscribeInfos(List<SubscribeInfo> subscribeInfos) {
		this.subscribeInfos = subscribeInfos;
	}

}
