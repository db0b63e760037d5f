package com.pellevex.bearingcompass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.util.AnalyticsActivity;

import java.util.Locale;

/**
 * Two-step horizontal field of view calibration. The azimuth is read once with the target aligned
 * on the left and once on the right, and the turn between the two readings is saved as the
 * user-set value.
 */
public class HFovCalibrateActivity extends AnalyticsActivity {
	
	private final String TAG = "HFovCalibrateActivity";
	private final int DIALOG_CAMERA_ERROR = 2;
	private final int DIALOG_FOV_ERROR = 7;
	
	final int STATE_ALIGN_LEFT = 0;
	private final int STATE_ALIGN_RIGHT = 1;
	
	private final int THRESHOLD_MIN_DEGREES = 20;
	private final int THRESHOLD_MID_DEGREES = 30;
	private final int THRESHOLD_MAX_DEGREES = 50;

	int screenWidth;		          // screen width in pixels
	int screenHeight;				  // screen height in pixels
	boolean focusing;				  // flag indicating camera is in focusing mode
	private float startBearing;       // bearing from which alignment begins
	private boolean autoFocusSupported;                          // does the camera support auto-focus?
	
	private CameraPreview cameraPreview;
	private Camera camera;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magneticSensor;
	private Sensor gyroscope;
	OrientationSensor orientationListener;
	Handler handler;
	private PreferenceStore preferences;
	private int alignState;

	// returns the id of the first back-facing camera, or -1 if there is none
	private int findBackCameraId() {
	  Camera.CameraInfo info = new Camera.CameraInfo();
	  int numberOfCameras = Camera.getNumberOfCameras();
	  int cameraId;

	  for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
	    Camera.getCameraInfo(cameraId, info);
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	      break;
	    }
	  }	  
	  
	  // The loop only ends with cameraId equal to the count when no back camera matched. That
	  // includes zero cameras, where it stays 0 and also becomes -1.
	  if (cameraId == numberOfCameras) cameraId = -1;
	  
	  return cameraId;
	}	
	
	final void showAlignState(int newState) {
		alignState = newState;
		switch (alignState)	{
		case STATE_ALIGN_LEFT:
			((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_left)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_right)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.hfov_calibrate_activity_instruction)).setText(R.string.fov_calibration_align_target_left);
			break;
		case STATE_ALIGN_RIGHT:
			((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_right)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_left)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.hfov_calibrate_activity_instruction)).setText(R.string.fov_calibration_align_target_right);
			break;
		}
	}
	
	final void updateSensorStatus(int accelAccuracy, int magAccuracy) {
		// Green needs both sensors at high accuracy. Orange needs either at medium accuracy. For
		// example, a high accelerometer with a low magnetometer shows red, and a low accelerometer
		// with a medium magnetometer shows orange.
		if ((accelAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) && (magAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH))	{
			((ImageView)findViewById(R.id.hfov_calibrate_activity_sensor_status)).setImageResource(R.drawable.sensor_green);
		} else if ((accelAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) || (magAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)){
			((ImageView)findViewById(R.id.hfov_calibrate_activity_sensor_status)).setImageResource(R.drawable.sensor_orange);
		} else {
			((ImageView)findViewById(R.id.hfov_calibrate_activity_sensor_status)).setImageResource(R.drawable.sensor_red);
		}
	}
	
	/**
	 * Samples the sensors and reschedules itself until onDestroy removes it.
	 */
	private Runnable pollRunnable = new CalibrationTicker(this);

	/**
	 * Each control is capped at one eighth of the preview size, e.g. 135 px on a 1080 px wide
	 * preview. This runs again whenever the preview reports a new size.
	 */
	final void resizeControls() {
		((ImageView)findViewById(R.id.hfov_calibrate_activity_shutter)).setMaxHeight(screenHeight /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_shutter)).setMaxWidth(screenWidth /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_focus)).setMaxHeight(screenHeight /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_focus)).setMaxWidth(screenWidth /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_sensor_status)).setMaxHeight(screenHeight /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_sensor_status)).setMaxWidth(screenWidth /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_left)).setMaxHeight(screenHeight /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_left)).setMaxWidth(screenWidth /8);
		((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_right)).setMaxHeight(screenHeight /8);	
		((ImageView)findViewById(R.id.hfov_calibrate_activity_arrow_right)).setMaxWidth(screenWidth /8);	
	}
	
	/**
	 * Does nothing without a camera, without auto-focus support, or while a focus cycle is still
	 * running. Repeated taps during a cycle are ignored.
	 */
	private void autoFocus() 
	{		
		if (camera != null)
		{			
			if (autoFocusSupported)
			{
				if (!focusing)
				{
					// try to auto-focus
					focusing = true;
					Camera.Parameters params = camera.getParameters();
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					try
					{
						camera.setParameters(params);
						camera.autoFocus(new AutoFocusReset(this));
					} catch (Exception e) {
						// Reset on failure so a rejected attempt does not block every later tap.
						focusing = false;
					}
				}
			}			
		}
	}

 	public void focusClicked(View v) {
 		autoFocus();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);     // hide title 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
		preferences = new PreferenceStore(this);

		setContentView(R.layout.hfov_calibrate_activity);
		
	    // get the sensor manager
    	sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        
        // get the accelerometer, magnetic sensor and gyroscope
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // create the orientation listener
        orientationListener = new OrientationSensor(this, new CalibrationListener(this));
        
        // Create our Preview view and set it as the content of our activity.
        cameraPreview = new CameraPreview(this, new CalibrationSizeListener(this));
        ((FrameLayout) findViewById(R.id.hfov_calibrate_activity_viewFinder)).addView(cameraPreview);	
	        
        // resize controls to fit device resolution
        resizeControls();
        
        // grab the camera
    	try {
    		// get the camera
    		camera = Camera.open();
    		// Camera.open() returns null when there is no back-facing camera, so this falls back
    		// to searching the camera list.
    		if (camera == null)
    		{
    		    int cameraId = findBackCameraId();
    		    if (cameraId == -1)
    		    {
    			    // no camera so quit
    		    	showDialog(DIALOG_CAMERA_ERROR);
    		    } else {
        		    // open the back camera
    		    	camera = Camera.open(cameraId);
    		    	if (camera == null) showDialog(DIALOG_CAMERA_ERROR);
    		    }
    		}   
    		
			// set the display orientation according to screen rotation
	
			Camera.CameraInfo info = new Camera.CameraInfo();
		    // The back camera is looked up again to read its sensor orientation. With no back
		    // camera, info keeps its default orientation.
		    int cameraId = findBackCameraId();
		    if (cameraId == -1)
		    {
			    // no camera so quit
		    	showDialog(DIALOG_CAMERA_ERROR);
		    } else {
			    Camera.getCameraInfo(cameraId, info);
		    }
		    
			int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
		    int degrees = 0;
		    switch (rotation) {
		        case Surface.ROTATION_0: degrees = 0; break;
		        case Surface.ROTATION_90: degrees = 90; break;
		        case Surface.ROTATION_180: degrees = 180; break;
		        case Surface.ROTATION_270: degrees = 270; break;
		    }		    
		    // The +360 keeps the value non-negative before the modulo. For example, sensor 90 at
		    // rotation 0 gives 90, sensor 90 at rotation 90 gives 0, and sensor 0 at rotation 270
		    // gives 90.
		    camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
	    	
    		// set the resolution
        	Camera.Parameters params = camera.getParameters();    
        	// The stored value must be WIDTHxHEIGHT, e.g. 1920x1080. A value without an x or with
        	// non-numeric parts throws, and the catch below shows the camera error dialog.
        	String camRes = preferences.getString(PreferenceStore.camResKey, "");
        	params.setPictureSize(Integer.parseInt(camRes.split("x")[0]), Integer.parseInt(camRes.split("x")[1]));
        	camera.setParameters(params);
	
			// give the camera to the surface
	    	cameraPreview.setCamera(camera);
	    	
	        // determine whether auto-focus is supported
	        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
	     	{
	        	// Stays false unless auto mode is listed, so focusClicked then does nothing.
	        	autoFocusSupported = true;
	     	}	
	        
	        focusing = false;      	
    	} catch (Exception e) {
    		showDialog(DIALOG_CAMERA_ERROR);
    	}
    	
        // register ourselves as a listener for sensor changes
        sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(orientationListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(orientationListener, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        
        // start ticker
    	handler = new Handler();
    	handler.post(pollRunnable);

        if (preferences.getBoolean(PreferenceStore.keepScreenOnKey, false)) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }    		        
		
		// show first calibration step
		showAlignState(STATE_ALIGN_LEFT);	  
	}	
	
	@Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    switch(id) {
	    case DIALOG_CAMERA_ERROR:
	        builder.setTitle(R.string.camera_error)
	               .setMessage(R.string.camera_error_msg)
	               .setPositiveButton(R.string.ok, new FinishClickListener(this));
	        dialog = builder.create();
	        break;
	    case DIALOG_FOV_ERROR:
            builder.setTitle(R.string.fov_calibration_error)
            .setPositiveButton(R.string.retry, new RetryClickListener(this))
            .setNegativeButton(R.string.cancel, new FinishClickListener(this));
            dialog = builder.create();
            break;
	    default:
	        dialog = builder.create();
	    }
	    return dialog;
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// stop listening for sensor updates
        sensorManager.unregisterListener(orientationListener);	
		
		// release the camera
        if (camera != null) {
        	// The preview is detached before the camera is stopped and released. Nulling the field
        	// makes autoFocus skip the released camera.
        	cameraPreview.setCamera(null);
    	    camera.stopPreview();
        	camera.release();
    	    camera = null;
        }        
                
        // cancel callbacks
        handler.removeCallbacks(pollRunnable);
	}	

    /**
     * The first tap records the start azimuth and moves to the right step. The second tap computes
     * and saves the result.
     */
    public void shutterClicked(View v) {
    	// record heading
    	if (alignState == STATE_ALIGN_LEFT) {
    		startBearing = orientationListener.getAzimuth();
    		showAlignState(STATE_ALIGN_RIGHT);
    		return;
    	}
    	
    	// calculate calibration value
    	float endBearing = orientationListener.getAzimuth();
    	float hfov = startBearing - endBearing;

    	// Wraps across north. For example, start 10 and end 320 give -310, and adding 360 gives 50
    	// degrees.
    	if (hfov < 0f) hfov = hfov + 360f;
    	    	
    	// show error dialog
    	if ((hfov <= 1.0f) ||
			(hfov > 180.0f)) { 
    		showDialog(DIALOG_FOV_ERROR);
    		return;
    	}
    	
		// show success
		Toast.makeText(this, R.string.fov_calibration_ok, Toast.LENGTH_SHORT).show();

		// save hfov    	
    	float calibratedHFov = Float.parseFloat(String.format(Locale.US, "%.1f",hfov));
    	// Stored under the user-set key, which the field of view settings screen shows as its
    	// summary.
    	preferences.putFloat(PreferenceStore.hfovUserSetKey, calibratedHFov);
    	
    	// close activity
    	finish();		
	}	
}
