/*
 * Exercises the shared library code that the screens call, each test working one class directly
 * under Robolectric. The classes covered are email checking, task cancelling and failure toasts,
 * response decoding, counting GZIP input, HTTP date parsing, the sound player and the static
 * toaster. Tasks run on real background threads, so the helpers either hold them on a latch or
 * poll until they finish before asserting. Toasts and played sounds are read back through
 * Robolectric's shadows.
 */
package com.sylazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixbetec.halo.util.Toaster;
import com.sylazo.android.error.ErrorCodeException;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.error.NetworkException;
import com.sylazo.android.io.CountableGZIPInputStream;
import com.sylazo.android.media.AudioManager;
import com.sylazo.android.task.FoxflyTask;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.ErrorInfo;
import com.sylazo.android.type.ParamInfo;
import com.sylazo.android.type.Response;
import com.sylazo.android.util.DateUtil;
import com.sylazo.android.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The library calls the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Compresses the UTF-8 bytes of text into a complete GZIP stream. close() must come before
	 * toByteArray() because it writes the trailer; without it a reader would hit the end of input
	 * early.
	 */
	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(text.getBytes("UTF-8"));
		gz.close();
		return out.toByteArray();
	}

	@Test
	public void emailAddressesAreChecked() {
		assertTrue(TextUtil.isValidEmailAddress("job.seeker+1@mail.example.com"));
		// Each rejected case breaks one rule: it is empty, has no @, has nothing after or before
		// the @, has a space in the local part, or has a doubled @. The case is passed as the
		// assertion message so a failure names it.
		for (String bad : new String[] { "", "job", "job@", "@example.com", "job seeker@example.com", "job@@example.com" }) {
			assertFalse(bad, TextUtil.isValidEmailAddress(bad));
		}
	}

	/**
	 * Returns a task that, once executed, stays inside its work until release is counted down, so
	 * a test can act on it while it is surely running. An interrupt ends the wait silently.
	 */
	private static FoxflyTask<Context> blocking(final CountDownLatch release) {
		return new FoxflyTask<Context>(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onExecute() {
				try {
					release.await();
				} catch (InterruptedException ignored) {
				}
			}
		};
	}

	@Test
	public void cancelAllCancelsRunningCancelableTasks() {
		CountDownLatch release = new CountDownLatch(1);
		FoxflyTask<Context> running = blocking(release);
		FoxflyTask<Context> kept = blocking(release);
		kept.setCancelable(false);
		TaskManager manager = new TaskManager();
		manager.addTask(running);
		manager.addTask(kept);
		// The thread-pool executor lets both tasks run at once; the serial default executor would
		// keep kept queued behind running.
		running.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		kept.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		manager.cancelAll();
		assertTrue(running.isCancelled());
		assertFalse(kept.isCancelled());
		// Releasing the latch lets both pool threads return instead of staying blocked after the
		// test.
		release.countDown();
	}

	/** Runs a task whose work throws e; returns the toast it shows, or null, after it failed. */
	private static String toastOf(final FoxflyException e) throws Exception {
		// Earlier toasts are cleared so that a null result means this task showed none. The
		// one-element array lets the anonymous task report onExecuteFailed back to this method.
		ShadowToast.reset();
		final boolean[] failed = { false };
		final FoxflyTask<Context> task = new FoxflyTask<Context>(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onExecute() throws FoxflyException {
				throw e;
			}

			@Override
			protected void onExecuteFailed() {
				failed[0] = true;
			}
		};
		task.execute();
		// The work runs off the main thread, so this polls until the task has finished before
		// checking the flag and the toast.
		TestUtil.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(failed[0]);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Builds the server error a task sees. Error params are set only when some are given, so with
	 * none the info keeps whatever its constructor leaves.
	 */
	private static ErrorInfo error(boolean show, String message, String... params) {
		ErrorInfo info = new ErrorInfo();
		info.setShow(show);
		info.setErrorMessage(message);
		if (params.length > 0) {
			ParamInfo[] infos = new ParamInfo[params.length];
			for (int i = 0; i < params.length; i++) {
				infos[i] = new ParamInfo();
				infos[i].setErrorMessage(params[i]);
			}
			info.setErrorParams(Arrays.asList(infos));
		}
		return info;
	}

	@Test
	public void failedTasksToastTheServerMessageUnlessHidden() throws Exception {
		assertEquals("用户名已存在", toastOf(new ErrorCodeException(error(true, "用户名已存在"))));
		// When params are present, the toast is the first param's message rather than the
		// top-level one. With show false no toast appears, and a network failure shows the
		// network_error string.
		assertEquals("邮箱格式不对", toastOf(new ErrorCodeException(error(true, "参数错误", "邮箱格式不对", "密码太短"))));
		assertNull(toastOf(new ErrorCodeException(error(false, "未登录"))));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), toastOf(new NetworkException()));
	}

	@Test
	public void responseUnescapesAndGunzipsTheBody() throws Exception {
		// Numeric entities for non-ASCII characters are decoded while the ASCII one stays literal.
		// The gzip body is inflated only after the Content-Encoding header says gzip.
		assertEquals("中文&#65;", new Response("&#20013;&#25991;&#65;".getBytes("UTF-8")).asString());
		Response zipped = new Response(gzip("&#20013;文 ok"));
		zipped.setResponseHeaders(Collections.singletonMap("Content-Encoding", "gzip"));
		assertEquals("中文 ok", zipped.asString());
	}

	@Test
	public void countableGzipStreamCountsTheCompressedBytes() throws Exception {
		// The 2000 repeated x's make the text compress far below its decoded size, so the count
		// can match only the compressed length, and reading it takes many 256-byte reads.
		String text = "职位描述 job description, repeated: " + new String(new char[2000]).replace('\0', 'x');
		byte[] zipped = gzip(text);
		final boolean[] closed = { false };
		CountableGZIPInputStream in = new CountableGZIPInputStream(new ByteArrayInputStream(zipped) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		assertEquals(text, out.toString("UTF-8"));
		assertEquals(zipped.length, in.getStreamCount());
		// Closing must reach the wrapped stream, whose overridden close records the call.
		in.close();
		assertTrue(closed[0]);
	}

	@Test
	public void httpDatesParseAndBadOnesGiveNow() {
		// 784111777000 is the epoch-millisecond value the test expects for that date. An
		// unparsable string gives a time between the two clock readings taken around the call.
		assertEquals(784111777000L, DateUtil.getDateFromFormatGMT("Sun, 06 Nov 1994 08:49:37 GMT").getTime());
		long before = new Date().getTime();
		long now = DateUtil.getDateFromFormatGMT("yesterday").getTime();
		assertTrue(now >= before && now <= new Date().getTime());
	}

	@Test
	public void audioManagerPlaysRegisteredSoundsUntilUnloaded() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioManager audio = new AudioManager(RuntimeEnvironment.getApplication());
		audio.registerSound(AudioManager.SOUND_SHAKE, R.raw.shake);
		audio.registerSound(AudioManager.SOUND_LAUGH, R.raw.girl_laugh);
		audio.playSound(activity, AudioManager.SOUND_LAUGH);
		// soundPool is private, so reflection reads it in order to ask Robolectric's shadow which
		// resources were played. playSound also set the activity's volume stream to music.
		Field field = AudioManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool pool = (SoundPool) field.get(audio);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.girl_laugh));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.shake));
		assertEquals(android.media.AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

		// Unloading a sound that was never registered does not throw, while playing one that was
		// unloaded ends in a NullPointerException.
		audio.unload(AudioManager.SOUND_LAUGH);
		audio.unload(AudioManager.SOUND_GOLDEN);
		audio.playSound(activity, AudioManager.SOUND_SHAKE);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shake));
		try {
			audio.playSound(activity, AudioManager.SOUND_LAUGH);
			fail("an unloaded sound is no longer registered");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void toasterShowsItsMessageThroughTheApplication() {
		// Toaster is given no context, so its toasts must come through the application;
		// simpleToast shows a short toast and longerToast a long one.
		Toaster.simpleToast("已连接");
		assertEquals("已连接", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		Toaster.longerToast("推送已断开");
		assertEquals("推送已断开", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
