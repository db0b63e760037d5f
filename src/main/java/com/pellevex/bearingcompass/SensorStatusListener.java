/*
 * Callbacks for accelerometer and magnetometer accuracy levels, and for whether the device lies
 * horizontal.
 */
package com.pellevex.bearingcompass;

interface SensorStatusListener
{
	void onSensorAccuracy(int accelAccuracy, int magAccuracy);
	void onHorizontalChanged(boolean horizontal);
}
