package com.pellevex.bearingcompass;

import android.os.Handler;

/**
 * Periodically reads the orientation from the sensor and updates the overlay
 * view with it.
 */
class BearingUpdater implements Runnable {
    private OverlayView overlay;
    private boolean running;
    private float bearingOffset;
    private Handler handler;
    OrientationSensor sensor;

  /**
   * Constructs a new BearingUpdater object for the specified sensor and
   * overlay.  Note that the updater is in active state and keeps reposting
   * itself to the handler once it has been run.
   *
   * @param handler
   *            Handler to post the next update to
   * @param overlay
   *            Overlay view to keep updated
   * @param sensor
   *            Sensor platform to read the new bearing info from
   */
    BearingUpdater(final Handler handler, final OverlayView overlay, final
    OrientationSensor sensor) {
        this.overlay = overlay;
        this.sensor = sensor;
        this.bearingOffset = 0;
        // Starts in the running state, so the first run already updates the overlay.
        this.running = true;
        this.handler = handler;
    }

  /**
   * Halts the updating of the Overlay view upon receiving orientation updates.
   */
    void stop() {
        this.running = false;
    }

  /**
   * Resumes the updating of the Overlay view upon receiving orientation
   * updates.
   */
    void start() {
        this.running = true;
    }

    /**
     * stop only skips the update; the repost at the end still happens, so start resumes without
     * posting again.
     */
    @Override
    public void run() {
        if (running) {
      /* update the position of the overlay */
            sensor.updateOrientation();
            // The offset is added to the sensor azimuth; LocationUpdateListener sets it to the
            // declination for true north.
            overlay.setBearing(sensor.getAzimuth() + bearingOffset);
            overlay.setPitch(sensor.getPitch());
            overlay.setRoll(sensor.getRoll());
            // Redraw is requested only when the overlay reports a change; postInvalidate may be
            // called from any thread.
            if (overlay.needsRedraw()) {
                overlay.postInvalidate();
            }
        }
     /* start the next sensor update request */
        handler.postDelayed(this, sensor.getSampleInterval());
    }

  /**
   * Sets the angular offset that is added to the bearing read from the
   * sensor.
   *
   * @param angle
   *					Amount of additional angular offset
   */
    void setBearingOffset(float angle) {
        this.bearingOffset = angle;
    }
}
