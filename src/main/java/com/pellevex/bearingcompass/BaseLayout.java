package com.pellevex.bearingcompass;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An abstract base view group that keeps its context and a listener for preview size changes.
 */
public abstract class BaseLayout extends ViewGroup {

  /**
   * Null when the one-argument constructor is used.
   */
  protected PreviewSizeListener listener;
  /**
   * Kept so subclasses can show toasts and reach the activity.
   */
  protected Context context;

  public BaseLayout(Context context) {
    super(context);
    this.context = context;
  }

  public BaseLayout(Context context, PreviewSizeListener listener) {
    this(context);
    this.listener = listener;
  }

}
