package com.pellevex.bearingcompass;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Handles the click action after processing the picture is done.
 */
class ViewImageClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ViewImageClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, int which) {
        // Nothing happens when no image path has been recorded, which is the case until a picture
        // has been saved.
        if (activity.imagePath != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(activity.imagePath)), "image/*");
            // Checking first avoids the ActivityNotFoundException that startActivity throws when
            // no app can view images.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
            else {
                /* no activity can handle the intent -> reactivate the
                 * display of the viewfinder to allow taking another picture */
                if (activity.camera != null) {
                    activity.camera.startPreview();
                }
                if (activity.orientationUpdater != null) {
                    activity.orientationUpdater.start();
                }
                // Cleared last, after the preview and bearing updates restart, so a new capture
                // can begin.
                activity.autoFocusing = false;
            }
        }
    }
}
