// Stand-in for the partner's upsell library, which can't be had here: it counts the app's visits
// and, asked to show, logs the request and shows nothing.
package com.pellevex.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class InterstitialAds
{
	private final String app;
	private final SharedPreferences visits;

	public InterstitialAds(Activity activity, String app)
	{
		this.app = app;
		this.visits = activity.getSharedPreferences("interstitial_ads", Activity.MODE_PRIVATE);
	}

	public void incrementVisits()
	{
		visits.edit().putInt(app, visits.getInt(app, 0) + 1).apply();
	}

	public void showAd()
	{
		Log.i("InterstitialAds", "no upsell shown for " + app + " after " + visits.getInt(app, 0) + " visits");
	}
}
