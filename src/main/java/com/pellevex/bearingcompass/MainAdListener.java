package com.pellevex.bearingcompass;

import com.pellevex.util.ads.AdListener;

/**
 * Marks the store as ready, so that the inventory listener handles its results.
 */
class MainAdListener implements AdListener {
    final MainActivity activity;

    MainAdListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        activity.adLoaded = true;
    }
}
