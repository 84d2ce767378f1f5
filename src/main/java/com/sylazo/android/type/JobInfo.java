/*
 * Serializable holder of one job, with a plain string field, getter and setter per API value.
 * Being Serializable lets a result holding these jobs travel in an Intent extra, as the list
 * passes JOB_RESULT to the detail screen.
 */
package com.sylazo.android.type;

import java.io.Serializable;

/**
 * One job of the job search API (ads/apisearch, ads/apigetjobs). date reads like
 * "Tue, 05 Mar 2013 10:00:00 GMT"; fields bind by their API names.
 */
public class JobInfo implements Serializable {

	/**
	 * Fixed version id; changing it makes instances serialized under the old id unreadable.
	 */
	private static final long serialVersionUID = 3196387411239950734L;
	/**
	 * The job's key, such as jk001; the shared job page link ends with it.
	 */
	private String jobkey;
	private String jobtitle;
	private String company;
	private String formattedLocationFull;
	private String source;
	/**
	 * Kept as raw text; readers parse it with a US-locale GMT pattern, and the detail screen shows
	 * it as yyyy-MM-dd.
	 */
	private String date;
	/**
	 * A shortened description; the detail screen fetches the full text separately.
	 */
	private String snippet;
	private String url;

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

	public String getFormattedLocationFull() {
		return formattedLocationFull;
	}

	public void setFormattedLocationFull(String formattedLocationFull) {
		this.formattedLocationFull = formattedLocationFull;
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

}
