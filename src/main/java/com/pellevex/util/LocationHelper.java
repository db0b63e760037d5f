package com.pellevex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Finds the best last known fix and runs location updates from the enabled providers.
 */
public class LocationHelper implements LocationListener
{
	private final LocationManager locationManager;
	private final LocationCallback callback;
	private long minTime;
	private float minAccuracy = Float.MAX_VALUE;

	public LocationHelper(Context context, LocationCallback callback)
	{
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callback = callback;
	}

	public void setMinTime(long minTime)
	{
		this.minTime = minTime;
	}

	public void setMinAccuracy(float minAccuracy)
	{
		this.minAccuracy = minAccuracy;
	}

	/**
	 * Returns the most accurate last known fix that is no older than the minimum time and no less
	 * accurate than the minimum accuracy, or null when no provider has one.
	 */
	public Location getBestLastKnownLocation()
	{
		Location best = null;
		long oldest = System.currentTimeMillis() - minTime;
		for (String provider : locationManager.getAllProviders())
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && location.getTime() >= oldest && location.getAccuracy() <= minAccuracy
					&& (best == null || location.getAccuracy() < best.getAccuracy()))
			{
				best = location;
			}
		}
		return best;
	}

	public void startUpdates()
	{
		for (String provider : locationManager.getProviders(true))
		{
			locationManager.requestLocationUpdates(provider, minTime, 0, this);
		}
	}

	public void stopUpdates()
	{
		locationManager.removeUpdates(this);
	}

	public boolean areProvidersEnabled()
	{
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		callback.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
