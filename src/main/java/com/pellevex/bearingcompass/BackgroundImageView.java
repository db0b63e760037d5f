package com.pellevex.bearingcompass;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * The picked image behind the compass plate: one finger pans it, two fingers zoom it, and the
 * dial knob turns it about the dial's centre unless its rotation is locked.
 */
public class BackgroundImageView extends ImageView implements OrientationListener {

	private final OverlayView overlay;
	private final PreferenceStore preferences;
	private final ScaleGestureDetector scaleDetector;
	float scale;
	private float rotationAngle;
	private float angleOffset;
	private float rotationX;
	private float rotationY;
	private float translateX;
	private float translateY;
	private boolean rotationLock;
	private float lastX;
	private float lastY;

	BackgroundImageView(Context context, OverlayView overlay) {
		super(context);
		this.overlay = overlay;
		preferences = new PreferenceStore(context);
		scale = preferences.getFloat(PreferenceStore.plateCompassBackSKey, 1.0f);
		rotationAngle = preferences.getFloat(PreferenceStore.plateCompassBackRAKey, 0.0f);
		// Unset, the offset starts where the image stands against the knob, so the first drag turns it by the drag alone
		angleOffset = preferences.getFloat(PreferenceStore.plateCompassBackDRAKey,
				rotationAngle - preferences.getFloat(PreferenceStore.knobAngleKey, 0.0f));
		rotationX = preferences.getFloat(PreferenceStore.plateCompassBackRXKey, 0.0f);
		rotationY = preferences.getFloat(PreferenceStore.plateCompassBackRYKey, 0.0f);
		translateX = preferences.getFloat(PreferenceStore.plateCompassBackTXKey, 0.0f);
		translateY = preferences.getFloat(PreferenceStore.plateCompassBackTYKey, 0.0f);
		rotationLock = preferences.getBoolean(PreferenceStore.plateCompassBackLockKey, false);
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
		setScaleType(ScaleType.MATRIX);
		String path = preferences.getString(PreferenceStore.plateCompassBackImagePathKey, null);
		if (path != null) {
			try {
				InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
				setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				// No image: the plate is shown over an empty background
			}
		}
		overlay.setBearingListener(this);
	}

	boolean getRotationLock() {
		return rotationLock;
	}

	void setRotationLock(boolean lock) {
		rotationLock = lock;
	}

	/** The knob has turned to knobAngle about the dial's centre. */
	@Override
	public void onOrientationChanged(float knobAngle, float centerX, float centerY) {
		if (rotationLock) {
			// The image stays put; it follows the knob again from here once unlocked.
			angleOffset = rotationAngle - knobAngle;
		} else {
			rotationAngle = knobAngle + angleOffset;
			rotationX = centerX;
			rotationY = centerY;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			translateX += event.getX() - lastX;
			translateY += event.getY() - lastY;
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(rotationAngle, rotationX, rotationY);
		canvas.translate(translateX, translateY);
		canvas.scale(scale, scale);
		super.onDraw(canvas);
		canvas.restore();
	}

	void saveState() {
		preferences.putFloat(PreferenceStore.plateCompassBackSKey, scale);
		preferences.putFloat(PreferenceStore.plateCompassBackRAKey, rotationAngle);
		preferences.putFloat(PreferenceStore.plateCompassBackDRAKey, angleOffset);
		preferences.putFloat(PreferenceStore.plateCompassBackRXKey, rotationX);
		preferences.putFloat(PreferenceStore.plateCompassBackRYKey, rotationY);
		preferences.putFloat(PreferenceStore.plateCompassBackTXKey, translateX);
		preferences.putFloat(PreferenceStore.plateCompassBackTYKey, translateY);
		preferences.putBoolean(PreferenceStore.plateCompassBackLockKey, rotationLock);
	}

	void unregister() {
		overlay.removeBearingListener(this);
	}
}
