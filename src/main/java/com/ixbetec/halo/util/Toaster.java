/*
 * Shows Android toasts through Halo's shared application context; simpleToast and longerToast only
 * choose the short or long duration and pass it to toast.
 */
package com.ixbetec.halo.util;

import android.content.Context;
import android.widget.Toast;

import com.ixbetec.halo.Halo;
import com.ixbetec.halo.Logger;

public class Toaster {
	
	public static void toast(String message, int duration) {
		Context applicationContext = Halo.shared().getApplicationContext();
		// Before Halo has an application context, the message is only logged and no toast appears.
		if (applicationContext == null) {
			Logger.info("Toaster - applicationContext is null, bailing out");
			return;
		}
		
		Toast toast = Toast.makeText(applicationContext, message, duration);
		toast.show();
	}
	
	public static void simpleToast(String message) {
		toast(message, Toast.LENGTH_SHORT);
	}
	
	public static void longerToast(String message) {
		toast(message, Toast.LENGTH_LONG);
	}

}
