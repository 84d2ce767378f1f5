/*
 * Serializable error payload that Jackson fills through annotated setters, mapping the JSON keys
 * error_code, msg and param_error onto the fields. The show flag has no annotation, so it binds
 * under its bean name and is false by default. toString picks one of two message layouts depending
 * on whether parameter errors are present.
 */
package com.sylazo.android.type;

import com.sylazo.android.util.Utils;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ErrorInfo implements Serializable {

	private static final long serialVersionUID = 210800929352095756L;

	private boolean show;

	private int errorCode;
	private String errorMessage;
	private List<ParamInfo> errorParams;
	
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public int getErrorCode() {
		return errorCode;
	}
	@JsonProperty("error_code")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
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
	@Override
	public String toString() {
		// When Utils.isEmpty reports the param list empty, only code and message are printed;
		// otherwise the list is appended using its own toString, e.g. "Code: 3, Message: bad,
		// Error Param: [...]".
		return Utils.isEmpty(getErrorParams()) ? String.format("Error Code Exception: Code: %d, Message: %s",
				getErrorCode(),getErrorMessage()) : String.format("Error Code Exception With Param binding: Code: %d, Message: %s, Error Param: %s",
						getErrorCode(), getErrorMessage(), getErrorParams());
	}
}
