// Stand-in for the iFlytek speech SDK's recognizer dialog (com.iflytek.ui), which needs a
// microphone and the iFlytek cloud recognizer, neither of which can be had here. show() opens an
// AlertDialog whose view is an EditText: the words are typed in place of speech. OK hands the
// text to the listener as one result (isLast true) and then ends with no error; cancel ends with
// a SpeechError. The app id, engine and sample rate are kept but not used.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog {

	private Context context;
	private String params;
	private String engine;
	private SpeechConfig.RATE sampleRate = SpeechConfig.RATE.rate16k;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Only engine is kept and params and grammar are dropped, whereas in the iFlytek SDK these
	 * arguments set up the recognition engine.
	 */
	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		this.sampleRate = rate;
	}

	public void show() {
		final EditText editText = new EditText(context);
		new AlertDialog.Builder(context).setTitle("请说话").setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						// Confidence is always 100 here, while the iFlytek SDK reports the
						// recognizer's own score.
						results.add(new RecognizerResult(editText.getText().toString(), 100));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onEnd(new SpeechError(SpeechError.ERROR_CANCELLED, "cancelled"));
					}
				}).show();
	}
}
