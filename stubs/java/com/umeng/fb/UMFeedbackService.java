// Stand-in for the Umeng feedback SDK (com.umeng.fb), which can't be had here. There is no
// feedback server, so no reply ever arrives and nothing is notified.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
