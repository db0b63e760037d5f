package com.pellevex.bearingcompass;

import android.app.Application;

/**
 * Holds one tracker for the whole process, so every screen that calls getTracker shares the same
 * instance.
 */
public class BearingCompassApp extends Application {
	// cached tracker
    private com.google.android.gms.analytics.l tracker;
 
    public com.google.android.gms.analytics.l getTracker() {
        if (tracker == null) {
            com.google.android.gms.analytics.c analytics = com.google.android.gms.analytics.c.a(this);
            // Built only on the first call from the analytics XML resource; later calls return the
            // cached object.
            tracker = analytics.a(R.xml.analytics);
        }
 
        return tracker;
    }
}
