package com.pellevex.util;

import android.app.Activity;
import android.os.Bundle;

import com.pellevex.bearingcompass.BearingCompassApp;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * An Activity that gets the application's tracker on create and reports its start and stop to
 * analytics.
 */
public class AnalyticsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((BearingCompassApp) getApplication()).getTracker();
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
