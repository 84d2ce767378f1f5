// Stand-in for the iFlytek speech SDK's configuration (com.iflytek.speech), which can't be had here.
package com.iflytek.speech;

public class SpeechConfig {

	/** Recording sample rates. */
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
