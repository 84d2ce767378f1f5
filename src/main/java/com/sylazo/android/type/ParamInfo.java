/*
 * Serializable holder of one rejected request parameter; Jackson fills code and field under their
 * own names and the message under msg.
 */
package com.sylazo.android.type;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of param_error: the rejected field, its error code and message (msg).
 */
public class ParamInfo implements Serializable {

	private static final long serialVersionUID = 5029166212436357412L;
	private int code;
	private String field;
	private String errorMessage;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Binds the JSON key msg to this setter when reading; without it Jackson would look for
	 * errorMessage and leave the field null.
	 */
	@JsonProperty("msg")
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
