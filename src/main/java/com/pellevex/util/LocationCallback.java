package com.pellevex.util;

import android.location.Location;

/**
 * Receives the location fixes that a LocationHelper gets.
 */
public interface LocationCallback
{
	void onLocationChanged(Location location);
}
