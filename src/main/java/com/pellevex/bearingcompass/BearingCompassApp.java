/*
 * Lazily builds one Google Analytics tracker from the R.xml.analytics configuration on first
 * request and returns that cached instance on every later call.
 */
package com.pellevex.bearingcompass;

import android.app.Application;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BearingCompassApp extends Application {
	// cached tracker
    private Tracker tracker;
 
    public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.analytics);
        }
 
        return tracker;
    }
}
