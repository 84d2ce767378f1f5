/*
 * Counts launches in a private preferences file and, once both the launch and the day thresholds
 * are met, shows a three-button dialog. Rate and refuse set a flag that stops all later counting
 * and prompts; cancel sets nothing. app_launched must be called once per launch for the count to
 * mean launches.
 */
package com.sylazo.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sylazo.android.R;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times over at
 * least DAYS_UNTIL_PROMPT days. Rating or refusing ends the prompts; cancel asks again on a later
 * launch.
 */
public class AppRater {

	private static final String PREFS_NAME = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DATE_FIRST_LAUNCH = "date_firstlaunch";

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once the user has rated or refused, nothing more is counted or stored.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launchCount);
		// 0 marks that no first launch has been stored yet; the first counted launch stores the
		// current time.
		long firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(DATE_FIRST_LAUNCH, firstLaunch);
		}
		// Written before the check, so each launch is counted whether or not the dialog then
		// shows.
		editor.commit();

		// Both thresholds must hold: with the first launch at time T, the fifth launch prompts
		// only at or after T plus 3 days, 259200000 ms. After a cancel the flag stays unset, so
		// every later launch prompts again.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is stored before the store page opens, so coming back to the
						// app does not prompt again.
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ context.getPackageName())));
					}
				}).setNeutralButton(R.string.cancel, null)
				.setNegativeButton(R.string.hate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					}
				}).show();
	}
}
