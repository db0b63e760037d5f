package com.pellevex.bearingcompass;

/**
 * Simply a Runnable object to be used in refresh updates that calls
 * {@link com.pellevex.bearingcompass.MainActivity#refresh() MainActivity.refresh()}.
 */
class MainRefreshRunnable implements Runnable {
    final MainActivity activity;

    MainRefreshRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Wraps refresh so it can be posted for repeated refresh updates.
        activity.refresh();
    }
}
