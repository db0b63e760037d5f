package com.pellevex.bearingcompass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import com.google.android.gms.analytics.HitBuilders;

/**
 * A simple wrapper around a Camera and a SurfaceView that renders a centered
 * preview of the Camera to the surface. We need to center manually the preview
 * as it defaults to being top-left aligned.
 */
class CameraPreview extends BaseLayout implements SurfaceHolder.Callback {

  /**
   * Log tag for this view.
   */
  private final String tag = "Preview";

  /**
   * The camera preview surface
   */
  private SurfaceView surfaceView;

  /**
   * The camera surface to render to
   */
  private SurfaceHolder surfaceHolder;

  /**
   * The camera for which to show the preview
   */
  private Camera camera;

  /**
   * Preview sizes supported by the camera
   */
  private List<Camera.Size> supportedSizes;

  /**
   * Preview size chosen for the measured layout
   */
  private Camera.Size previewSize;

  /**
   * Last size measured for this layout. It is reported to the listener together with the chosen
   * preview size once the surface changes.
   */
  private int measuredWidth;
  private int measuredHeight;



  /**
   * The SurfaceView is added as the only child, so onLayout can always take it as child 0.
   */
  CameraPreview(Context context, PreviewSizeListener listener) {
    super(context, listener);

    /* Create a SurfaceView to show the camera data */
    surfaceView = new SurfaceView(context);
    addView(surfaceView);

    /* Get the surface holder and register for the relevant events */
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);

    /* Deprecated but required on Android < 3.0 */
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  /**
   * Picks the supported size whose aspect ratio is within 0.1 of width/height and whose height is
   * closest to the given height. If no size matches the ratio, it falls back to the closest height
   * alone. Returns null when sizes is null. For example, a 1920x1080 layout (ratio 1.78) with
   * sizes 1280x720 and 1920x1080 gets 1920x1080, whose height differs by 0.
   */
  private Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
    Camera.Size optimal = null;

    // With a zero height and a nonzero width the ratio is infinite, so every size fails the ratio
    // test and the height-only pass decides.
    double aspectRatio = (double) width / height;

    if (sizes == null) return null;

    double minDiff = Double.MAX_VALUE;

    for (Camera.Size size : sizes) {
      double ratio = (double) size.width / size.height;

      if (Math.abs(ratio - aspectRatio) > 0.1) continue;

      // The strict comparison keeps the first of several sizes that are equally close.
      if (Math.abs(size.height - height) < minDiff) {
        optimal = size;
        minDiff = Math.abs(size.height - height);
      }
    }

    if (optimal == null) {
      minDiff = Double.MAX_VALUE;

      for (Camera.Size size : sizes) {
        if (Math.abs(size.height - height) < minDiff) {
          optimal = size;
          minDiff = Math.abs(size.height - height);
        }
      }
    }

    return optimal;

  }

  /**
   * Sets the camera object for which we will show the preview
   *
   * @param camera the {@link android.hardware.Camera} to show a preview of
   */
  public void setCamera(Camera camera) {
    this.camera = camera;

    if (this.camera != null) {
      // Sizes are cached so onMeasure can choose one without querying the camera. requestLayout
      // forces a new measure, which sets previewSize. A null camera leaves the earlier sizes and
      // previewSize in place.
      supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
      requestLayout();
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int width = r - l;
    final int height = b - t;

    // The child is only placed again when the bounds change. Without a chosen preview size, the
    // layout's own size is used as the ratio.
    if (changed && (getChildCount() > 0)) {

      int previewWidth = width;
      int previewHeight = height;

      final View child = getChildAt(0);

      if (previewSize != null) {
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
      }

      /* Center the child SurfaceView within the parent */
      if (width * previewHeight > height * previewWidth) {
        final int scaledChildWidth = previewWidth * height / previewHeight;

        child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
      } else {
        final int scaledChildHeight = previewHeight * width / previewWidth;
        child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
      }
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // We purposely disregard child measurements because we want the preview to take up
    // the whole of the layout if possible
    measuredWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    measuredHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(measuredWidth, measuredHeight);

    // A preview size is chosen only after a camera has been set.
    if (supportedSizes != null) {
      previewSize = chooseSize(supportedSizes, measuredWidth, measuredHeight);
    }
  }

  @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
    if (camera != null) {
      /* Now that the size is known, set up the camera parameters and begin
       * the preview */
      Camera.Parameters parameters = camera.getParameters();

      // previewSize must already have been chosen by onMeasure at this point.
      parameters.setPreviewSize(previewSize.width, previewSize.height);

      List<String> supportedFocusModes = parameters.getSupportedFocusModes();
      // Auto focus is requested only when the camera lists it as supported.
      if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      }

      requestLayout();

      // A failure to apply the parameters shows a toast, but the preview is still started.
      try {
        camera.setParameters(parameters);
      } catch (Exception e) {
        Toast.makeText(context, R.string.camera_error, Toast.LENGTH_SHORT).show();
      }

      // Call startPreview() to start updating the preview surface.
      try {
        camera.startPreview();
      }
      catch(Exception e) {
        Toast.makeText(context, R.string.camera_error, Toast.LENGTH_SHORT).show();

        ((BearingCompassApp)((Activity)context).getApplication()).getTracker()
            .send(new HitBuilders.EventBuilder().setCategory("Error").setAction("StartPreview failed")
                .setLabel("w=" + previewSize.width + ",h=" + previewSize.height).build());

      }

      // The listener is told the layout and preview sizes even when starting the preview failed.
      listener.onPreviewSize(measuredWidth, measuredHeight, previewSize.width, previewSize.height);
    }


  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    /* The Surface has been created, tell the camera where to draw. */
    try {
      if (camera != null) {
        // The preview is only attached to the surface when a camera is already set.
        camera.setPreviewDisplay(holder);
      }
    } catch (IOException exception) {
    }
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    // Surface will be destroyed when we return, so stop the preview.
    // Call stopPreview() to stop updating the preview surface.
    if (camera != null) {
      // Stops the preview before the surface goes away.
      camera.stopPreview();
    }
  }
}
