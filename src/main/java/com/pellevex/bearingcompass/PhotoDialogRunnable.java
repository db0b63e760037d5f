package com.pellevex.bearingcompass;

/**
 * Runs the specified dialog on the UI thread.
 */
class PhotoDialogRunnable implements Runnable {
    final PhotoProcessTask task;
    final int dialogId;

    PhotoDialogRunnable(PhotoProcessTask task, final int dialogId) {
        this.task = task;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        task.activity.showDialog(dialogId);
    }

}
