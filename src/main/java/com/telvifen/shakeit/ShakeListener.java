package com.telvifen.shakeit;

/**
 * Interface defining a listener or callback to be invoked whenever the phone is
 * shaken.
 * @see ShakeIt
 */
public interface ShakeListener {

    /**
     * Invoked whenever there is a change in the acceleration.
     *
     * @param x Acceleration around the X-axis
     * @param y Acceleration around the Y-axis
     * @param z Acceleration around the Z-axis
     */
    public void onAccelerationChanged(float x, float y, float z);

    /**
     * Invoked with the total acceleration, every time the phone is shaken.
     *
     * @param force Total acceleration
     */
    public void onShake(float force);
}
