/*
 * Base preference screen that reports each start and stop to the analytics library, after the
 * platform's own lifecycle step.
 */
package com.pellevex.bearingcompass;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

public class TrackedPreferenceActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The application's tracker is fetched on creation, and its return value is not kept.
		super.onCreate(savedInstanceState);
		((BearingCompassApp)getApplication()).getTracker();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
