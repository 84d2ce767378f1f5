/*
 * Between start and stop it listens to the accelerometer and turns each reading into a total
 * acceleration in g. Only the step from under the threshold to over it counts, and the listener
 * fires when SHAKE_COUNT such steps fall inside one window. over, count and firstTime carry that
 * state from one reading to the next.
 */
package com.sylazo.android.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports a shake when the acceleration rises above SHAKE_THRESHOLD (in g) SHAKE_COUNT times
 * within SHAKE_WINDOW_MS. Each rise counts once, however many readings it lasts.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		public void onShake();
	}

	private static final float SHAKE_THRESHOLD = 1.8f;
	private static final int SHAKE_COUNT = 3;
	private static final long SHAKE_WINDOW_MS = 1500;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	/**
	 * Whether the last reading was above the threshold; a rise is counted only when this was
	 * false.
	 */
	private boolean over;
	private int count;
	private long firstTime;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * Registering twice is harmless: the sensor manager keeps one registration per listener.
	 */
	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer nothing registers, and onShake never fires.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		// Clears the counting state so a later start begins a fresh window.
		over = false;
		count = 0;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		boolean wasOver = over;
		// At rest the total is about 1 g, gravity alone: a reading of (0, 0, 9.81) gives 1.0, well
		// under 1.8.
		over = Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD;
		if (!over || wasOver) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A new window opens at the first rise, or once more than 1500 ms have passed since the
		// window began. Rises at 0, 600 and 1400 ms fire; rises at 0, 600 and 1600 ms restart the
		// count at 1 on the third.
		if (count == 0 || now - firstTime > SHAKE_WINDOW_MS) {
			firstTime = now;
			count = 0;
		}
		if (++count >= SHAKE_COUNT) {
			// The count restarts after each shake, so steady shaking reports again only after
			// three more rises.
			count = 0;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
