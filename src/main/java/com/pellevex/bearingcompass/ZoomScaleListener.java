/*
 * Applies pinch gestures to a background view's scale, keeping it within 0.1 to 10.
 */
package com.pellevex.bearingcompass;

import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final BackgroundImageView owner;
	
	ZoomScaleListener(BackgroundImageView owner)
	{
		super();
		this.owner = owner;
	}
	
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // The factor is relative to the previous event, so it multiplies: scale 8 with factor 1.5
        // gives 12, clamped to 10, and invalidate then redraws.
        owner.scale *= detector.getScaleFactor();
        if (owner.scale < 0.1f)
        {
        	owner.scale = 0.1f;
        }
        else if (owner.scale > 10.0f)
        {
        	owner.scale = 10.0f;
        }
        owner.invalidate();
        // True makes the detector measure the next factor from this event.
        return true;
    }
}
