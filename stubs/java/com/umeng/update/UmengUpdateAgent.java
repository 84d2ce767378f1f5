// Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here. There is no
// update server, so no update is ever found.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
