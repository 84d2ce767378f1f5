// Stand-in for the iFlytek speech SDK's recognition result (com.iflytek.speech), which can't be
// had here.
package com.iflytek.speech;

public class RecognizerResult {

	/** The recognised words. */
	public String text;

	/** Confidence of the recognition, 0 to 100. */
	public int confidence;

	public RecognizerResult(String text, int confidence) {
		this.text = text;
		this.confidence = confidence;
	}
}
