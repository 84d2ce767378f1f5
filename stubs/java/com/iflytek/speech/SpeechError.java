// Stand-in for the iFlytek speech SDK's error (com.iflytek.speech), which can't be had here.
package com.iflytek.speech;

public class SpeechError {

	/** Error code of a recognition the user cancelled. */
	public static final int ERROR_CANCELLED = 20017;

	private int errorCode;
	private String errorDesc;

	public SpeechError(int errorCode, String errorDesc) {
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
