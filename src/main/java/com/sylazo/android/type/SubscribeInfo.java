/*
 * Serializable holder of the search settings of one subscription, each kept as a plain field with
 * its getter and setter, so a subscription can travel in an Intent extra.
 */
package com.sylazo.android.type;

import java.io.Serializable;

/**
 * One subscription. The fields bind by the names of ServiceProvider's PARAM_* constants.
 * industryCode is 0 for all industries; empty strings mean no limit.
 */
public class SubscribeInfo implements Serializable {

	private static final long serialVersionUID = -2236101645278163125L;
	/**
	 * The subscription's id, 0 until a value is set.
	 */
	private int id;
	private String query;
	private String location;
	/**
	 * An empty string means no limit here, as item 0 of TextUtil's WEB_TYPE_PARAM; jobType follows
	 * WORK_TYPE_PARAM the same way.
	 */
	private String siteType;
	private String jobType;
	/**
	 * 0 is also the int default, so a subscription whose industry was never set is not limited by
	 * industry.
	 */
	private int industryCode;
	private String education;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSiteType() {
		return siteType;
	}

	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public int getIndustryCode() {
		return industryCode;
	}

	public void setIndustryCode(int industryCode) {
		this.industryCode = industryCode;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}
}
