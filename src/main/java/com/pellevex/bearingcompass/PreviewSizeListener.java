package com.pellevex.bearingcompass;

/**
 *  Reports when the camera preview has changed.
 */
public interface PreviewSizeListener {

  /**
   * width/height is the layout size; previewWidth/previewHeight is the camera preview size, or 0
   * when no camera preview applies.
   */
  public abstract void onPreviewSize(int width, int height, int previewWidth, int previewHeight);

}
