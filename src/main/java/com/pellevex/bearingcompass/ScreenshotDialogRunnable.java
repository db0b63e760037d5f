package com.pellevex.bearingcompass;

/**
 * Runs the specified dialog on the UI thread.
 */
class ScreenshotDialogRunnable implements Runnable {

    final ScreenshotTask task;
    final int dialogId;

    ScreenshotDialogRunnable(ScreenshotTask task, final int dialogId) {
        this.task = task;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        // Posted with runOnUiThread from ScreenshotTask, so showDialog runs on the UI thread.
        task.activity.showDialog(dialogId);
    }

}
