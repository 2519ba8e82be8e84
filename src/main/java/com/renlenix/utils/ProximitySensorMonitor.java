package com.renlenix.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

/**
 * Watches the proximity sensor during a call: near/far go to the listener, and while near the screen
 * is turned off when the listener asks for it.
 */
public class ProximitySensorMonitor implements SensorEventListener
{
	public interface Listener
	{
		boolean isEnabled();
		boolean shouldTurnScreenOff();
		void onNear();
		void onFar();
	}

	private final SensorManager m_sensorManager;
	private final Sensor m_sensor;
	private PowerManager.WakeLock m_wakeLock;
	private Listener m_listener;

	public ProximitySensorMonitor(Context context)
	{
		m_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		m_sensor = m_sensorManager != null ? m_sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK))
			m_wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "renlenix:proximity");
	}

	public void start(Listener listener)
	{
		m_listener = listener;
		if (m_sensor != null)
			m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop()
	{
		if (m_sensor != null)
			m_sensorManager.unregisterListener(this);
		releaseWakeLock();
		m_listener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		Listener listener = m_listener;
		if (listener == null || !listener.isEnabled())
			return;
		boolean near = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
		if (near)
		{
			if (listener.shouldTurnScreenOff() && m_wakeLock != null && !m_wakeLock.isHeld())
				m_wakeLock.acquire();
			listener.onNear();
		}
		else
		{
			releaseWakeLock();
			listener.onFar();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	private void releaseWakeLock()
	{
		if (m_wakeLock != null && m_wakeLock.isHeld())
			m_wakeLock.release();
	}
}
