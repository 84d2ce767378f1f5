/*
 * Two playSound forms, one taking an explicit volume; soundId picks a registered sound.
 */
package com.sylazo.media;

import android.app.Activity;

/**
 * Plays registered sounds for an activity.
 */
public interface AudioManager {

	public void playSound(Activity activity, int soundId);

	public void playSound(Activity activity, int soundId, int volume);
}
