package com.pellevex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.pellevex.bearingcompass.BearingCompassApp;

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
		com.google.android.gms.analytics.c.a((Context) this).a(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		com.google.android.gms.analytics.c.a((Context) this).c(this);
	}
}
