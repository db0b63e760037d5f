package com.pellevex.bearingcompass;

import android.view.ViewGroup;

/**
 * Simply a Runnable object that requests new layout to specified ViewGroup
 * instance.
 */
class LayoutRequester implements Runnable {
    final MainActivity activity;
    final ViewGroup group;

    LayoutRequester(final MainActivity activity, final ViewGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void run() {
        // Wrapping this in a Runnable lets the layout request be posted instead of called inline.
        group.requestLayout();
    }
}
