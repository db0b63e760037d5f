package com.pellevex.bearingcompass;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class TrackedPreferenceActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((BearingCompassApp)getApplication()).getTracker();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		com.google.android.gms.analytics.c.a((Context)this).a(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		com.google.android.gms.analytics.c.a((Context)this).c(this);
	}
}
