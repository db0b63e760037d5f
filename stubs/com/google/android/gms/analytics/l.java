// Stand-in for the analytics SDK's tracker (com.google.android.gms.analytics): a hit is written
// to the log instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class l {
    private final String trackingId;

    l(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
