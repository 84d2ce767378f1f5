/*
 * Starts the app's screens through explicit intents and answers, per activity class, whether it is
 * being shown on the first run. Each start method builds an Intent for one target class, attaches
 * the given values under fixed extra keys that the receiving screen reads back by the same names,
 * and launches it from the caller's context. isFirstRun combines the stored first-run flag from
 * ApplicationUtil with a static in-memory list of classes that have already been answered.
 */
package com.sylazo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sylazo.android.JobDetailInfoActivity;
import com.sylazo.android.JobDetailInfoWebViewActivity;
import com.sylazo.android.JobListActivity;
import com.sylazo.android.JobSettingActivity;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.type.SubscribeInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {

	/**
	 * Classes that have already been told true. The list lives in static memory for the life of
	 * the process, so a class gets true at most once per process, even if the stored flag is
	 * reset.
	 */
	private static List<Class<?>> classBuffer = new ArrayList<Class<?>>();

	/**
	 * Returns true only when the stored flag still reads as first run and this class is not yet in
	 * the list. ApplicationUtil.isFirstRun clears the flag on the same call that returns true. On
	 * a fresh install, activity A therefore gets true and a later activity B gets false, until
	 * setFirstRun removes the key again.
	 */
	public static final boolean isFirstRun(Activity activity) {
		boolean isFirst = false;
		if (ApplicationUtil.isFirstRun()) {
			if (!classBuffer.contains(activity.getClass())) {
				classBuffer.add(activity.getClass());
				isFirst = true;
			}
		}
		return isFirst;
	}

	/**
	 * The receiving screen reads these values back under the keys "JOB_RESULT" and "POSITION".
	 * Renaming a key here breaks that lookup.
	 */
	public static final void startJobDetailInfoActivity(Context context, JobResult jobResult, int position) {
		Intent intent = new Intent(context, JobDetailInfoActivity.class);
		intent.putExtra("JOB_RESULT", jobResult);
		intent.putExtra("POSITION", position);
		context.startActivity(intent);
	}

	public static final void startJobDetailInfoWebViewActivity(Context context, JobInfo jobInfo) {
		Intent intent = new Intent(context, JobDetailInfoWebViewActivity.class);
		intent.putExtra("JOB_INFO", jobInfo);
		context.startActivity(intent);
	}

	public static final void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}

	/**
	 * The two startJobListActivity overloads send different extras. The list screen gets either a
	 * result plus keyword or a subscription, never both from one call.
	 */
	public static final void startJobListActivity(Context context, JobResult jobResult, String keyword) {
		Intent intent = new Intent(context, JobListActivity.class);
		intent.putExtra("JOB_RESULT", jobResult);
		intent.putExtra("KEYWORD_STRING", keyword);
		context.startActivity(intent);
	}

	public static final void startJobSettingsActivity(Context context, boolean needRefresh) {
		Intent intent = new Intent(context, JobSettingActivity.class);
		intent.putExtra("NEED_REFRESH", needRefresh);
		context.startActivity(intent);
	}

	public static final void startJobListActivity(Context context, SubscribeInfo subscribeInfo) {
		Intent intent = new Intent(context, JobListActivity.class);
		intent.putExtra("SUBSCRIBEINFO", subscribeInfo);
		context.startActivity(intent);
	}
}
