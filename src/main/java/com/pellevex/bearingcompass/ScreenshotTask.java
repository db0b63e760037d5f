package com.pellevex.bearingcompass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Processes the snapshot by combining current view and overlay.
 */
class ScreenshotTask extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;
    private boolean saved;

    ScreenshotTask(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Dialogs must be shown on the UI thread, so doInBackground reports its failures through this.
     */
    private void showDialogOnUi(final int dialog) {
        activity.runOnUiThread(new ScreenshotDialogRunnable(this, dialog));
    }

    @Override
    protected Void doInBackground(Void... unused) {
        /* combine view and overlay under single bitmap; try to avoid
         * running out of memory in the process */
        Bitmap image = null;
        try {
            image = Bitmap.createBitmap(((OverlayLayout)activity.viewFinder).getImageView().getWidth(), ((OverlayLayout)activity.viewFinder)
                    .getImageView().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            ((OverlayLayout)activity.viewFinder).getImageView().draw(canvas);
            // Drawn after the image view so the overlay lands on top of it.
            activity.overlay.draw(canvas);
            try {
                activity.saveBitmap(image);
                saved = true;
            }
            catch (Exception e) {
                // A failed save shows dialog 7 but returns normally, so onPostExecute still runs
                // and only leaves out the saved toast.
                showDialogOnUi(activity.dialogSdCardError);
                e.printStackTrace();
            }
        }
        catch (OutOfMemoryError e) {
            showDialogOnUi(activity.dialogMemoryError);
        }
        /* explicitly free up the allocated bitmap */
        if (image != null) {
            // Frees the native pixel memory now; the bitmap is not used after saveImage.
            image.recycle();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after every doInBackground, including after an error dialog, so
        // updates restart and autoFocusing is cleared either way.
        if (activity.orientationUpdater != null) {
            activity.orientationUpdater.start();
        }
        activity.autoFocusing = false;
        if (saved) {
            Toast.makeText(activity, R.string.image_saved, Toast.LENGTH_SHORT).show();
        }
    }
}
