package com.sylazo.android.type;

import java.io.Serializable;

/**
 * One job of the job search API (ads/apisearch, ads/apigetjobs). date reads like
 * "Tue, 05 Mar 2013 10:00:00 GMT"; fields bind by their API names.
 */
public class JobInfo implements Serializable {

	private static final long serialVersionUID = 3196387411239950734L;
	private String jobkey;
	private String jobtitle;
	private String company;
	private String city;
	private String state;
	private String country;
	private String formattedLocation;
	private String formattedLocationFull;
	private String formattedRelativeTime;
	private String source;
	private String date;
	private String snippet;
	private String url;
	private double latitude;
	private double longitude;
	private boolean sponsored;
	private boolean expired;

	public String getJobkey() {
		return jobkey;
	}

	public void setJobkey(String jobkey) {
		this.jobkey = jobkey;
	}

	public String getJobtitle() {
		return jobtitle;
	}

	public void setJobtitle(String jobtitle) {
		this.jobtitle = jobtitle;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFormattedLocation() {
		return formattedLocation;
	}

	public void setFormattedLocation(String formattedLocation) {
		this.formattedLocation = formattedLocation;
	}

	public String getFormattedLocationFull() {
		return formattedLocationFull;
	}

	public void setFormattedLocationFull(String formattedLocationFull) {
		this.formattedLocationFull = formattedLocationFull;
	}

	public String getFormattedRelativeTime() {
		return formattedRelativeTime;
	}

	public void setFormattedRelativeTime(String formattedRelativeTime) {
		this.formattedRelativeTime = formattedRelativeTime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isSponsored() {
		return sponsored;
	}

	public void setSponsored(boolean sponsored) {
		this.sponsored = sponsored;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}
}
