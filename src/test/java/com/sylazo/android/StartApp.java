/*
 * Launches the app the way the launcher does, against the servers from StubServers.start(). It
 * gives the screen time to load, then dumps what is visible: the window size, every non-empty
 * visible text and a rendered PNG. Finally it reports an activity the screen started on top, if
 * there was one.
 */
package com.sylazo.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylazo.stub.StubServers;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): with the stand-in servers running, launches MainActivity as the
 * launcher intent does, prints the texts on the screen and writes a PNG of it (-Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.sylazo.android");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Fifty rounds of a 100 ms sleep followed by idling the main looper. This gives background
		// threads about five seconds and runs whatever they post back to the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
		print(decor);
		// createBitmap throws IllegalArgumentException if the decor view was laid out with zero
		// width or height. NATIVE graphics mode lets draw produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// Without -Dstart.png, the image goes to target/start.png.
		String png = System.getProperty("start.png", "target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen written to " + png);
		// Only the first queued started intent is printed.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("== started on top: " + next.getComponent().getClassName());
		}
	}

	private static void print(View view) {
		// Returning before the children are visited means an INVISIBLE or GONE view hides its
		// whole subtree from the output.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
