/*
 * Acts as both button and cancel listener, so pressing any button or dismissing the dialog
 * restarts the camera preview and the orientation updates and clears the auto-focus flag.
 */
package com.pellevex.bearingcompass;

import android.content.DialogInterface;

/**
 * Reactivates the view finder after a snapshot, so that another picture can be taken.
 */
class ResumeCameraClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final MainActivity activity;

    ResumeCameraClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        onCancel(dialog);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Either field may be null; each one is restarted only when present, and the flag below is
        // cleared in every case.
        if (activity.camera != null) {
            activity.camera.startPreview();
        }
        if (activity.orientationUpdater != null) {
            activity.orientationUpdater.start();
        }
        activity.autoFocusing = false;
    }
}
