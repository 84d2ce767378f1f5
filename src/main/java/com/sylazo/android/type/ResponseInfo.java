/*
 * Serializable reply bean that Jackson fills from the JSON keys msg, param_error, error_code,
 * auth_token and identity_id through annotated setters. toString builds a one-line text summary of
 * every field.
 */
package com.sylazo.android.type;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ResponseInfo implements Serializable {

	private static final long serialVersionUID = -7447830066110648187L;
	private String authToken;
	private String errorMessage;
	private int errorCode;
	private int identityId;
	private List<ParamInfo> errorParams;

	public String getErrorMessage() {
		return errorMessage;
	}
	@JsonProperty("msg")
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<ParamInfo> getErrorParams() {
		return errorParams;
	}
	@JsonProperty("param_error")
	public void setErrorParams(List<ParamInfo> errorParams) {
		this.errorParams = errorParams;
	}

	public int getErrorCode() {
		return errorCode;
	}
	@JsonProperty("error_code")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getAuthToken() {
		return authToken;
	}
	@JsonProperty("auth_token")
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public int getIdentityId() {
		return identityId;
	}

	@JsonProperty("identity_id")
	public void setIdentityId(int identityId) {
		this.identityId = identityId;
	}
	
	@Override
	public String toString() {
		// 100 is only the starting capacity; the builder grows as needed.
		StringBuilder desc = new StringBuilder(100);
		desc.append("errorCode:").append(errorCode).append(", msg:").append(errorMessage).append(", auth_token:").
			append(authToken).append(",identity_id:").append(identityId);
		// Params are appended only when the list is non-null and non-empty. Each entry prints as
		// code:field:message followed by ", ", so the text ends with a trailing separator, e.g. ",
		// error params:12:name:required, ".
		if(errorParams != null && !errorParams.isEmpty()) {
			desc.append(", error params:");
			for(ParamInfo param : errorParams) {
				desc.append(param.getCode()).append(":").append(param.getField()).append(":").append(param.getErrorMessage()).append(", ");
			}
		}
		return desc.toString();
	}
}
