/*
 * Serializable search result bean filled by Jackson. Only the job list is renamed, read from the
 * JSON key results, while totalResults and query bind under their bean property names.
 */
package com.sylazo.android.type;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class JobResult implements Serializable {
	
	private static final long serialVersionUID = -8508404747281259655L;
	
	/**
	 * Stored as given and never checked against the size of jobInfos.
	 */
	private int totalResults;
	private List<JobInfo> jobInfos;
	private String query; 
	
	public int getTotalResults() {
		return totalResults;
	}
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	public List<JobInfo> getJobInfos() {
		return jobInfos;
	}

	@JsonProperty("results")
	public void setJobInfos(List<JobInfo> jobInfos) {
		this.jobInfos = jobInfos;
	}
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	

}
