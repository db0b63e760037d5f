package com.pellevex.bearingcompass;

/**
 * Simply a Runnable object to be used in refresh updates that calls
 * {@link com.pellevex.bearingcompass.MainActivity#refreshLocation() MainActivity.refreshLocation()}.
 */
class MainRefreshRunnable implements Runnable {
    final MainActivity activity;

    MainRefreshRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Wraps refreshLocation so it can be posted for repeated refresh updates.
        activity.refreshLocation();
    }
}
