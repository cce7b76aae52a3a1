package com.garbevia.bestring.daos.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Forwards the accelerometer's readings (x, y, z in m/s²) to a listener while registered.
 */
public class Accelerometer implements SensorEventListener {

	public interface Listener {
		void onTranslation(float x, float y, float z);
	}

	private final SensorManager sensorManager;
	private final Sensor sensor;
	private Listener listener;

	public Accelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void register() {
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unregister() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			listener.onTranslation(event.values[0], event.values[1], event.values[2]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
