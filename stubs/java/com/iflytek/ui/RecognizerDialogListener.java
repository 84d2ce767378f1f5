// Stand-in for the iFlytek speech SDK's dialog listener (com.iflytek.ui), which can't be had here.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	/** Recognised text; isLast is true on the last batch. */
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** The recognition ended; error is null when it succeeded. */
	void onEnd(SpeechError error);
}
