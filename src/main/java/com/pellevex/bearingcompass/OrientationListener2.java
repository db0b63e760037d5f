package com.pellevex.bearingcompass;

interface OrientationListener2
{
	void onSensorAccuracy(int accelAccuracy, int magAccuracy);
	void onUprightChanged(boolean upright);
}
