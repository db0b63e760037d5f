/*
 * Decodes camera image bytes off the UI thread into a mutable bitmap and saves it through the
 * activity. When enabled, it first draws a copy of the overlay placed over the region matching the
 * viewfinder's aspect ratio. That overlay carries date, time and optional position, elevation and
 * tag text. Failures in the background post dialogs to the UI thread through PhotoDialogRunnable.
 * onPostExecute then shows the saved dialog or resumes the viewfinder. Only data[0] is used.
 */
package com.pellevex.bearingcompass;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Date;

/**
 * Processes the picture with an AsyncTask instance.
 */
class PhotoProcessTask extends AsyncTask<byte[], Void, Void> {
    final MainActivity activity;
    /**
     * Set in doInBackground only when saveBitmap returns normally, and read in onPostExecute after
     * the background work ends.
     */
    private boolean saved;

    PhotoProcessTask(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * doInBackground cannot touch the UI, so dialogs are posted to the UI thread instead.
     */
    private void showDialogOnUi(final int dialog) {
        activity.runOnUiThread(new PhotoDialogRunnable(this, dialog));
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected Void doInBackground(byte[]... data) {
        Bitmap tempPic = null;
        Bitmap pic = null;
        // The region is computed from the configured picture size rather than from the decoded
        // bitmap's dimensions.
        int picWidth = activity.camera.getParameters().getPictureSize().width;
        int picHeight = activity.camera.getParameters().getPictureSize().height;
        /* crop the picture so that it has the same aspect ratio as the
         * viewfinder */
        float picAspect = (float) picWidth / picHeight;
        float viewAspect = (float) activity.viewWidth / activity.viewHeight;
        int cropWidth, cropHeight;
        int cropLeft, cropTop;
        // For a 1920x1080 picture (aspect about 1.78) and a 1200x900 view (1.33), the region is
        // 1440 wide with left 240. For a 4000x3000 picture and a 1600x900 view it is 2250 high
        // with top 375. The bitmap itself is not cut; these values only place the overlay.
        if (picAspect > viewAspect) {
            /* picture aspect is wider */
            cropWidth = (int) ((picWidth * viewAspect) / picAspect);
            cropHeight = picHeight;
            cropLeft = (picWidth - cropWidth) / 2;
            cropTop = 0;
        } else {
            cropHeight = (int) ((picHeight * picAspect) / viewAspect);
            cropWidth = picWidth;
            cropLeft = 0;
            cropTop = (picHeight - cropHeight) / 2;
        }

        /* decoding large pictures may run out of memory; in that case show
         * a dialog instead of crashing the application */
        try {
            // Canvas needs a mutable bitmap. Newer platforms decode one directly, while older ones
            // decode and then copy, briefly holding two bitmaps that are both recycled below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                pic = BitmapFactory.decodeByteArray(data[0], 0, data[0].length,
                        options);
            }
            else {
                tempPic = BitmapFactory.decodeByteArray(data[0], 0,
                        data[0].length);
                pic = tempPic.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas canvas = new Canvas(pic);
            if (activity.preferences.readSignedBoolean(
                    PreferenceStore.recordOverlayKey, true)) {
                /* draw a copy of the current overlay so that changing its
                 * values does not affect the on-screen view */
                OverlayView overlayCopy = activity.overlay.copy();
                // The overlay copy is laid out over the computed region, not the whole picture.
                overlayCopy.setLayoutBounds(cropWidth, cropHeight, cropLeft, cropTop);
                StringBuilder extras = new StringBuilder();
                java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
                        "yyyy-MM-dd");
                java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat(
                        "HH:mm:ss z");
                Date date = new Date();
                date.setTime(System.currentTimeMillis());
                extras.append(activity.getString(R.string.snapshot_date));
                extras.append(dateFormat.format(date));
                extras.append(" ");
                extras.append(activity.getString(R.string.snapshot_time));
                extras.append(timeFormat.format(date));
                if (activity.preferences.readSignedBoolean(
                        PreferenceStore.geotaggingKey, false)) {
                    extras.append("\n");
                    extras.append(activity.getString(R.string.snapshot_long));
                    extras.append(activity.formatCoordinate(activity.longitude,
                            1));
                    extras.append(" ");
                    extras.append(activity.getString(R.string.snapshot_lat));
                    extras.append(activity.formatCoordinate(activity.latitude,
                            0));
                }
                // Elevation is appended whenever altitude is a number, independent of the
                // geotagging setting.
                if (!Float.isNaN(activity.altitude)) {
                    extras.append("\n");
                    extras.append(activity.getString(R.string.snapshot_elev));
                    extras.append(activity.altitude);
                    extras.append(" m");
                }
                if (activity.preferences.readSignedBoolean(
                        PreferenceStore.tagImageKey, false)) {
                    extras.append("\n");
                    extras.append(activity.preferences.getString(
                            PreferenceStore.imageTagStringKey, ""));
                }
                overlayCopy.setDisplayExtras(extras.toString());
                overlayCopy.draw(canvas);
            }
            try {
                // imagePath changes only when saving succeeds, and saved stays false if saveBitmap
                // throws.
                activity.imagePath = activity.saveBitmap(pic);
                saved = true;
            } catch (Exception e) {
                showDialogOnUi(activity.dialogSdCardError);
                e.printStackTrace();
            }

        }
        catch (OutOfMemoryError e) {
            // Covers decode, copy and drawing, so saved stays false and the memory dialog is shown
            // instead.
            showDialogOnUi(activity.dialogMemoryError);
        }
        /* explicitly free up the allocated native bitmaps */
        if (tempPic != null) {
            // Runs after success and after either error, since both catches fall through to here.
            tempPic.recycle();
        }
        if (pic != null) {
            pic.recycle();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Shown after a save alone; after dialog 7 or 8 the view finder resumes at once.
        if (saved) {
            // Runs on the UI thread once doInBackground returns.
            activity.showDialog(activity.dialogImageSaved);
        }
        else {
            new ResumeCameraClickListener(activity).onCancel(null);
        }
    }
}
