/*
 * Serializable holder of one subscription's new-job count: its id, its title and how many jobs are
 * unread.
 */
package com.sylazo.android.type;

import java.io.Serializable;

/**
 * The count of new jobs of one subscription, as a push reports it.
 */
public class UnreadSubscribeInfo implements Serializable {

	private static final long serialVersionUID = 4570128806735591447L;
	private int subId;
	private String title;
	private int unreadNum;

	/**
	 * Leaves subId and unreadNum at 0 and title null until the setters run.
	 */
	public UnreadSubscribeInfo() {
	}

	public UnreadSubscribeInfo(int subId, String title, int unreadNum) {
		this.subId = subId;
		this.title = title;
		this.unreadNum = unreadNum;
	}

	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}
}
