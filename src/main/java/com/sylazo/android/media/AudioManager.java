/*
 * Plays short sounds through an Android SoundPool on the music stream. A caller first calls
 * registerSound to load a resource under its own key, such as SOUND_SEND_MESSAGE. soundMap keeps
 * the pool's id for that key, and playSound maps the key back to it. The volume defaults to the
 * current system music volume. unload frees one sound, and release frees the whole pool.
 */
package com.sylazo.android.media;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;

import com.sylazo.android.util.ContextProvider;

import java.util.HashMap;
import java.util.Map;

public class AudioManager implements com.sylazo.media.AudioManager, ContextProvider {

	private static final int DEFAULT_MAX_STREAMS = 5;//default max streams.

	private Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

	public static final int SOUND_SEND_MESSAGE = 0;//发送消息

	public static final int SOUND_RECEIVE_MESSAGE = 1;

	public static final int SOUND_GOLDEN = 2;

	public static final int SOUND_SHAKE = 3;

	public static final int SOUND_LAUGH = 4;

	private Context context;

	private SoundPool soundPool;

	private android.media.AudioManager sysAM;

	public AudioManager(Context context) {
		this(context, DEFAULT_MAX_STREAMS);
	}

	public AudioManager(Context context, int maxStreams) {
		this.context = context;
		// getContext returns the field set on the line above, so that assignment must come first.
		sysAM = (android.media.AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		soundPool = new SoundPool(maxStreams, android.media.AudioManager.STREAM_MUSIC, 0);
	}

	public android.media.AudioManager getSystemAudioManager() {
		return sysAM;
	}

	/**
	 * SoundPool loads asynchronously, so playing right after registering may give no sound.
	 * Registering a key again replaces its map entry but leaves the earlier sound loaded.
	 */
	public void registerSound(int soundId, int res) {
		int sound = soundPool.load(context, res, 1);
		soundMap.put(soundId, sound);
	}

	public int getSysVolume() {
		return sysAM.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
	}

	@Override
	public void playSound(Activity activity, int soundId) {
		playSound(activity, soundId, getSysVolume());
	}

	@Override
	public void playSound(Activity activity, int soundId, int volume) {
		// Unboxing throws NullPointerException for a key that was never registered or has been
		// unloaded.
		int id = soundMap.get(soundId);
		//always be music.
		activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		// Both channels get the same volume, with priority 1, no loop (0) and normal rate 1f.
		soundPool.play(id, volume, volume, 1, 0, 1f);
	}

	public void release() {
		soundPool.release();
	}

	public void unload(int soundId) {
		// soundId is the registered key; the pool needs its own id
		Integer id = soundMap.remove(soundId);
		if (id != null) {
			soundPool.unload(id);
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

}
