package com.telvifen.shakeit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and tells a {@link ShakeListener} of each reading and of each shake.
 */
public class ShakeIt implements SensorEventListener {

    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 12f;
    /** Shortest time between two shakes, in milliseconds. */
    private static final long SHAKE_INTERVAL = 500;

    private final ShakeListener listener;
    private long nextShake;

    private ShakeIt(ShakeListener listener) {
        this.listener = listener;
    }

    public static void initializeShakeService(Context context, ShakeListener listener) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(new ShakeIt(listener),
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        listener.onAccelerationChanged(x, y, z);
        float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = SystemClock.uptimeMillis();
        if (force > SHAKE_THRESHOLD && now >= nextShake) {
            nextShake = now + SHAKE_INTERVAL;
            listener.onShake(force);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
