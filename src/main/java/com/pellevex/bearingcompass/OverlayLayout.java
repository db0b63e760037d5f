package com.pellevex.bearingcompass;

import android.content.Context;
import android.view.View;

/**
 * Layout container that fills itself with a background image view.
 */
public class OverlayLayout extends BaseLayout {

  /**
   * The only child, which is stretched over the whole layout.
   */
  private BackgroundImageView imageView;

  public OverlayLayout(Context context, PreviewSizeListener listener, OverlayView overlay) {
    super(context, listener);

    this.imageView = new BackgroundImageView(context, overlay);
    addView(imageView);
  }

  BackgroundImageView getImageView() {
    return this.imageView;
  }

  /**
   * The child is only placed again when the bounds change. Its bounds are relative to this
   * layout, so it starts at 0, 0 whatever this layout's position in its parent.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (changed && (getChildCount() > 0)) {
      View child = getChildAt(0);
      child.layout(0, 0, r - l, b - t);
    }
  }

  /**
   * Reports zero preview sizes because this layout shows no camera preview; only the layout size
   * matters here.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Notify that the size has changed.
    listener.onPreviewSize(w, h, 0, 0);
  }
}
