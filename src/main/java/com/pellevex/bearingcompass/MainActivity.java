/*
 * Runs a camera-backed compass screen. An overlay draws the bearing over either the live
 * back-camera preview or a still background image. Sensor events flow into an OrientationSensor,
 * and a BearingUpdater re-posted on a Handler pushes the readings to the overlay. onResume builds
 * the view finder and controls, opens and configures the camera, registers the sensors and, when
 * true north or geotagging is on, starts location refresh; onPause unregisters the sensors,
 * releases the camera and stops location work. A location fix yields the magnetic declination,
 * which becomes the bearing offset when true north is on. Snapshots are saved as JPEG files with
 * an EXIF timestamp and an optional geotag, direction and pitch/roll note.
 */
package com.pellevex.bearingcompass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.appbrain.e_2;
import com.pellevex.util.AnalyticsActivity;
import com.pellevex.util.LocationHelper;
import com.pellevex.util.ads.AdController;
import com.pellevex.util.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Implements ZoomListener so that the overlay, after setListener(this) in onResume, can report
 * zoom gestures to onZoomChanged. Most fields have package visibility so that the helper objects
 * constructed with this activity can reach the shared state.
 */
public class MainActivity extends AnalyticsActivity implements ZoomListener
{
	// Camera
    Camera camera;
    /**
     * True while a focus request started here is pending. triggerAutoFocus and shutterClicked will
     * not start another focus while it is set, and basic zoom skips its setParameters call. It is
     * cleared when autoFocus throws, when the camera is released in onPause, and at several points
     * in onResume.
     */
    boolean autoFocusing;

    // Main GUI
    OverlayView overlay;
    
    // GUI Elements
    BaseLayout viewFinder;
    /**
     * One listener instance, handed to every CameraPreview and OverlayLayout that updateViewFinder
     * builds.
     */
    private PreviewSizeListener previewSizeListener = new SizeChangeHandler(this);

    // Sensors
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticField;    
    private Sensor gyroscope;
    /**
     * Receives accelerometer, magnetometer and optional gyroscope events once onResume registers
     * it. Its azimuth, pitch and roll are read back when a snapshot is tagged.
     */
    private OrientationSensor orientationListener;
    /**
     * Rebuilt on every onResume around a new Handler, so a bearing offset set before a pause is
     * not carried over; refreshLocation or rebuildControls set it again.
     */
    BearingUpdater orientationUpdater;

    // Helpers
    private Handler updateHandler;
    /**
     * Created lazily by refreshLocation. Until then stopLocationUpdates does nothing to it and
     * leaves locationUpdatesStopped unchanged.
     */
    private LocationHelper locationHelper;
    /**
     * Both refresh objects are created lazily by scheduleRefresh. stopLocationUpdates removes any
     * pending post of refreshTask, so one pending refresh can be cancelled in one step.
     */
    private MainRefreshRunnable refreshTask;
    private Handler refreshHandler;
    ReviewPrompter feedbackHelper;
    private final String proVersionName = "pro_version";
    private final String logTag = "MainActivity";
    
    // Dialogues
    AdController adController;
    AdListener adListener = new MainAdListener(this);
    boolean adLoaded;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog. The four camera-error ids share
     * one dialog whose title ends in the id number, so dialogCameraErrorD shows the camera_error
     * text followed by 5.
     */
    final private int dialogRecordUpgrade = 0;
    final private int dialogTrueNorthUpgrade = 1;
    final private int dialogCameraErrorA = 2;
    final private int dialogCameraErrorB = 3;
    final private int dialogCameraErrorC = 4;
    final private int dialogCameraErrorD = 5;
    final private int dialogFeedback = 6;
    final int dialogSdCardError = 7;
    final int dialogMemoryError = 8;
    final private int dialogNoLocProvider = 9;
    final private int dialogNoSensors = 10;
    final int dialogImageSaved = 11;
    
    // Auto Focus Modes
    private boolean autoFocusAvailable;
    /**
     * Both focus flags are filled from the supported focus modes on each queryCameraCapabilities
     * call. When both are false, triggerAutoFocus returns at once and shutterClicked takes the
     * picture without focusing.
     */
    private boolean macroFocusAvailable; 
    
    // True north control
    Float magneticDeclination;
    /**
     * Set from the last known fix by refreshLocation. Altitude is NaN when unknown, both from
     * onCreate and when a fix carries no altitude. Latitude and longitude feed the EXIF geotag and
     * stay 0 until a fix arrives.
     */
    float altitude;
    float longitude;
    float latitude;
    
    // Global states
    String imagePath;
    PreferenceStore preferences;
    /**
     * Chooses the compass-plate layout, the rot90 icon variants, macro focus and the
     * image-background OverlayLayout. In the code shown it is set only in onCreate, to true.
     */
    boolean horizontalMode;
    boolean trueNorthAcquired;
    /**
     * Start at ACCURACY_HIGH in onCreate. updateSensorStatus and sensorStatusClicked map them to
     * the same three levels: high, medium or low.
     */
    int accelAccuracy, magAccuracy;
    int screenWidth, screenHeight;
    
    // Miscellaneous state
    boolean locationUpdatesStopped;
    int viewWidth;
    int viewHeight;
    /**
     * Reset to false when the no-location-provider dialog is built, then set by the checkbox in
     * that dialog's layout.
     */
    boolean dontAskLocation;
    
    // Zoom
    private int zoomIndex;
    /**
     * One of the three mode constants below. onResume starts from zoomModeOff and moves to
     * zoomModeBasic only when the camera reports zoom support. Smooth zoom also needs
     * smoothZoomEnabled. zoomIndex survives a pause and is re-applied with setZoom in onResume.
     */
    private int zoomMode;
    private final int zoomModeOff     = 0;
    private final int zoomModeBasic   = 1;
    private final int zoomModeSmooth  = 2;
    private boolean smoothZoomEnabled;
    
    /**
     * Returns the index of the first camera whose CameraInfo says it faces back, or -1 when there
     * is none. The loop stops at the first match, so with two back cameras the lower index wins.
     */
    private int findBackCamera() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == numberOfCameras) {
        	return -1;
        } else {
        	return cameraId;
        }
    }
    
    /**
     * Builds the EXIF rational "deg/1,min/1,sec/10000" from a decimal angle. The sign is dropped
     * because the separate REF tag carries the hemisphere. Location.convert with FORMAT_SECONDS
     * yields "deg:min:sec" text.
     */
    private String toExifCoordinate(final float decimalDegree)
	{
		String degMinSec[] = Location.convert(Math.abs(decimalDegree), Location.FORMAT_SECONDS).split(":");
		// The comma is swapped for a dot so that seconds written with a locale decimal comma still
		// parse. Seconds of 15.25 become 152500, so the whole string reads
		// "12/1,30/1,152500/10000" for 12 degrees 30 minutes.
		int sec = (int) (10000 * Float.parseFloat(degMinSec[2].replace(',', '.')));
		return degMinSec[0]+"/1,"+degMinSec[1]+"/1,"+sec+"/10000";
	}
    
    /** EXIF takes the direction as a rational in 0..360, e.g. -26.98 becomes "33302/100". */
    private String toExifDirection(final float azimuth)
	{
		// Java's % keeps the dividend's sign, so a negative remainder is lifted by 360 and reduced
		// again. 725.5 gives 5.5 after both steps, and so "550/100".
		return Math.round(((azimuth % 360f + 360f) % 360f) * 100f) + "/100";
	}
    
    /**
     * direction selects the column of dirs: 0 gives N or S for a latitude, 1 gives E or W for a
     * longitude. The hemisphere test is strictly greater than zero, so 0 and negative values get S
     * or W.
     */
    final String formatCoordinate(final float decimalDeg, final int direction) {
    	final String dirs[][] = { {"N", "E"}, {"S", "W"}};
        StringBuilder sb = new StringBuilder();
        // Get the degrees/minutes/seconds part
        String degMinSec[] = Location.convert(Math.abs(decimalDeg), Location.FORMAT_SECONDS).split(":");
        // Append each part separately
        sb.append(degMinSec[0]).append("\u00b0") // degrees sign
          .append(degMinSec[1]).append("'");
        // The seconds text is cut to at most four characters, so "12.3456" shows as "12.3" and
        // "7.25" stays "7.25".
        sb.append(degMinSec[2].substring(0, Math.min(4, degMinSec[2].length()))); // At most four characters for seconds
        sb.append("\"")
          .append((decimalDeg > 0) ? dirs[0][direction] : dirs[1][direction]); // N/S or E/W
        // Done.
        return sb.toString();
      }
    
    /**
     * Writes the bitmap as a quality-100 JPEG into a subfolder of the public Pictures directory
     * and returns its absolute path. The name comes from the local time in the pattern shown
     * below. IOException propagates to the caller when the file cannot be opened, written or
     * tagged.
     */
    String saveBitmap(final Bitmap bitmap) throws IOException
    {
        // bcpYYYYMMDD_HHMMSS.jpg
		// Prepare for filename from timestamp
		Time t = new Time();
		t.setToNow();
		final String filename = t.format("bcp%Y%m%d_%H%M%S.jpg");
        // Determine current locale
        String isoLang = getResources().getConfiguration().locale.getISO3Language();
        String appFolderName;
        // Only the ISO-3 language code "fra" selects the accented folder name; every other locale
        // uses the English one.
        if (isoLang.equals("fra")) {
        	appFolderName = "/Boussole_Augment\u00e9e";
        }
        else {
        	appFolderName = "/AR_Bearing_Compass";
        }
		File picturesDirectory = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + appFolderName);
		picturesDirectory.mkdirs(); // Create directory if one does not yet exist
		// Prepare the output stream, Create a file for the snapshot
		File myFile = new File(picturesDirectory.getAbsolutePath(), filename);
		// The stream is closed before ExifInterface opens the file, so the EXIF reader sees the
		// complete JPEG that it then rewrites.
		FileOutputStream out = new FileOutputStream(myFile);
		// Save the bitmap as JPG with 100% quality
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    out.close();
	    // Put the timestamp and possibly the geotag into the EXIF header
        // Important - tell media scanner so it will be visible in the gallery right away
        MediaScannerConnection.scanFile(this, new String[]{ myFile .getAbsolutePath() }, null, null);
        // Write geotag to EXIF header in case user has opted to store geotag data
        ExifInterface geotaggedImage = new ExifInterface(myFile.getPath());
        // The same Time value that named the file is used here, in EXIF's "YYYY:MM:DD HH:MM:SS"
        // layout, so the name and DateTime agree.
        geotaggedImage.setAttribute("DateTime", t.format("%Y:%m:%d %H:%M:%S"));
        // The geotag uses the cached fix from refreshLocation. With no fix yet, latitude and
        // longitude are 0, and because the tests are strictly greater than zero the REF tags
        // become "S" and "W".
        if (preferences.getBoolean(PreferenceStore.geotaggingKey, false))
        {
        	geotaggedImage.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifCoordinate(this.latitude));
        	geotaggedImage.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, (this.latitude > 0) ? "N" : "S");
        	geotaggedImage.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifCoordinate(this.longitude));
        	geotaggedImage.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, (this.longitude > 0) ? "E" : "W");
        	if (preferences.getBoolean(PreferenceStore.trueNorthKey, false)) {
        		// The true bearing is the magnetic azimuth plus the declination: 100 magnetic with
        		// 3 degrees of declination gives 103, written as "10300/100". magneticDeclination
        		// is unboxed here, and the code shown sets it to 0 whenever true north is off or
        		// not yet acquired.
        		float azimuth = orientationListener.getAzimuth() + magneticDeclination;
        		geotaggedImage.setAttribute("GPSImgDirection", toExifDirection(azimuth));
        		geotaggedImage.setAttribute("GPSImgDirectionRef", "T"); // True North
        	}
        	else {
        		geotaggedImage.setAttribute("GPSImgDirectionRef", "M"); // Magnetic North
        		geotaggedImage.setAttribute("GPSImgDirection", toExifDirection(orientationListener.getAzimuth()));
        	}
        	if (preferences.getBoolean(PreferenceStore.displayPitchKey, false)) {
            	// Pitch is negated before it is written, and roll is written as read, both as
            	// plain float text in UserComment.
            	geotaggedImage.setAttribute("UserComment", "GPSPitch:" + String.valueOf(-orientationListener.getPitch())
            			+ " GPSRoll:" + String.valueOf(orientationListener.getRoll()));
        	}
    	}
        // Writes the collected tags back into the JPEG on disk. An error here throws IOException
        // after the image itself is already saved.
        geotaggedImage.saveAttributes();
        return myFile.getAbsolutePath();
    }

    /**
     * Posts refreshTask to run after the given delay. Each call adds another post, so callers that
     * reschedule go through stopLocationUpdates first, which removes earlier posts of the same
     * task.
     */
    private void scheduleRefresh(final long millis)
    {
    	if (refreshHandler == null) {
    		refreshHandler = new Handler();
    	}
		if (refreshTask == null) {
			refreshTask = new MainRefreshRunnable(this);
		}
    	refreshHandler.postDelayed(refreshTask, millis);
    }
        
    /**
     * Flips the background image's rotation lock and sets the icon to the new state: the locked
     * icon once the lock is on, the unlocked icon once it is off.
     */
    private void toggleRotationLock(final ImageView iv)
    {
    	// Precondition: viewFinder must be an OverlayLayout. lockClicked checks this before
    	// calling.
    	if (((OverlayLayout)viewFinder).getImageView().getRotationLock()) {
    		iv.setImageResource(R.drawable.unlocked);
    		((OverlayLayout)viewFinder).getImageView().setRotationLock(false);
    	}
    	else {
    		iv.setImageResource(R.drawable.locked);
    		((OverlayLayout)viewFinder).getImageView().setRotationLock(true);
    	}
    }
    
    /**
     * Update view finder between camera mode and image mode
     * @param recreate Forced re-creation of the view finder even when in camera mode
     */
    void updateViewFinder(final boolean recreate)
    {
    	// Picks the view finder from the plate-background preference, which defaults to the camera
    	// key when unset.
    	final FrameLayout viewFinderParent = (FrameLayout) findViewById(R.id.main_activity_viewFinder);
    	final String plateBackground = preferences.getString(PreferenceStore.plateCompassBackKey, PreferenceStore.plateCompassBackCamKey);
    	// In image-background mode the view finder is always replaced. The old one is detached
    	// from the parent only if it is still a child, so the first call, with viewFinder null,
    	// does not fail.
    	if (plateBackground.equals(PreferenceStore.plateCompassBackImgKey)) {
        	if (viewFinderParent.indexOfChild(viewFinder) != -1) {
        		// Clean up current selection
        		viewFinderParent.removeView(viewFinder); 
        	}
    		// Horizontal mode shows the still image and turns gesture fallback off. Otherwise a
    		// fresh CameraPreview is built even in image mode, and the old image's state is saved
    		// first.
    		if (horizontalMode) {
        		// Detaches the camera from the old preview before it is dropped, so only the new
        		// view finder holds it.
        		if (viewFinder != null && viewFinder instanceof CameraPreview) {
        			((CameraPreview)viewFinder).setCamera(null);
        		}
        		// Background image mode
        		viewFinder = new OverlayLayout(this, previewSizeListener, overlay);
        		overlay.setGestureFallback(false);
    		}
        	else {
        		// Back camera mode
        		if (viewFinder instanceof OverlayLayout) {
            		// Clean up current background image
        			((OverlayLayout)viewFinder).getImageView().saveState();
        			((OverlayLayout)viewFinder).getImageView().unregister();
        		}
        		viewFinder = new CameraPreview(this, previewSizeListener);
        		((CameraPreview)viewFinder).setCamera(camera);
        		overlay.setGestureFallback(true);
        	}
        	viewFinderParent.addView(viewFinder);
    	}
    	else { // Not background image mode
    		if (viewFinder != null && viewFinder instanceof OverlayLayout) {
    			// Clean up current background image
    			((OverlayLayout)viewFinder).getImageView().saveState();
    			((OverlayLayout)viewFinder).getImageView().unregister();
    		}
    		// In camera mode an existing CameraPreview is kept unless recreate is true; onResume
    		// passes true so every resume gets a new preview.
    		if (recreate) {
            	if (viewFinderParent.indexOfChild(viewFinder) != -1) {
            		// Clean up current selection
            		viewFinderParent.removeView(viewFinder);
            	}
                // Back camera mode
    			viewFinder = new CameraPreview(this, previewSizeListener);
    			((CameraPreview)viewFinder).setCamera(camera);
   				viewFinderParent.addView(viewFinder);
    		}
    		// Only the camera branch rebuilds the controls and starts a focus here.
    		// triggerAutoFocus returns early if no camera is open yet.
    		rebuildControls();
    		triggerAutoFocus();
    		overlay.setGestureFallback(true);
    	}
    }
    
    /**
     * Icon rule: green when both accuracies are HIGH; orange when neither is UNRELIABLE, for
     * example accelerometer HIGH and magnetometer LOW; red as soon as either is UNRELIABLE.
     * Horizontal mode swaps in the rot90 variants.
     */
    final void updateSensorStatus()
    {
    	int greenId = R.drawable.sensor_green;
    	int orangeId = R.drawable.sensor_orange;
    	int redId = R.drawable.sensor_red;
    	if (horizontalMode) {
    		greenId = R.drawable.sensor_green_rot90;
    		orangeId = R.drawable.sensor_orange_rot90;
    		redId = R.drawable.sensor_red_rot90;
    	}         	
        if (accelAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH && magAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
        	((ImageView) findViewById(R.id.main_activity_sensor_status)).setImageResource(greenId);
        }
        else if (accelAccuracy != SensorManager.SENSOR_STATUS_UNRELIABLE && magAccuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
        	((ImageView) findViewById(R.id.main_activity_sensor_status)).setImageResource(orangeId);
        }
        else {
        	((ImageView) findViewById(R.id.main_activity_sensor_status)).setImageResource(redId);
        }
    }
    
    /**
     * Wires the click handler and sets the icon to match the current rotation lock, so that
     * freshly inflated controls show the right state.
     */
    private void setupLockButton(final ImageView lockButton) {
    	// Set up lock button
    	lockButton.setOnClickListener(new LockClickListener(this)); 
    	// Called only after rebuildControls has checked that viewFinder is an OverlayLayout; the
    	// cast depends on that.
    	if (((OverlayLayout)viewFinder).getImageView().getRotationLock()) {
    		lockButton.setImageResource(R.drawable.locked);
      	}
      	else {
      		lockButton.setImageResource(R.drawable.unlocked);
      	}    	
    }
    
    final void rebuildControls()
    {
    	// Removes the old control set and inflates one of three layouts into the root. Each of
    	// them must contain the five ImageView ids used below, because findViewById results are
    	// cast and used without null checks. Each icon is capped at an eighth of the screen, so a
    	// 1080x1920 screen gives at most 135 wide and 240 tall.
    	final ViewGroup viewRoot = (ViewGroup)findViewById(R.id.main_activity_root);
    	// Clean up existing controls
        viewRoot.removeView(findViewById(R.id.main_activity_controls));
        // Inflate new control set depending on compass style selected
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both ruler styles share the ruler layout; any other style value falls through to the
        // finder layout.
        final String compassStyle = preferences.getString(PreferenceStore.compassStyleKey, PreferenceStore.smallRulerKey);
        if (horizontalMode) {
        	li.inflate(R.layout.compass_plate, viewRoot);    	
        	// Set up lock button
        	if (viewFinder instanceof OverlayLayout) {
        		setupLockButton((ImageView)findViewById(R.id.main_activity_focus_or_lock));
        	}
        }
        else if (compassStyle.equals(PreferenceStore.smallRulerKey) || compassStyle.equals(PreferenceStore.largeRulerKey)) {
        	li.inflate(R.layout.ruler, viewRoot);
        }
        else {
        	li.inflate(R.layout.finder, viewRoot);
        }
        // Set up guaranteed drawable size limits
		((ImageView)findViewById(R.id.main_activity_shutter)).setMaxHeight(screenHeight / 8);
		((ImageView)findViewById(R.id.main_activity_shutter)).setMaxWidth(screenWidth / 8);
		((ImageView)findViewById(R.id.main_activity_focus_or_lock)).setMaxHeight(screenHeight / 8);
		((ImageView)findViewById(R.id.main_activity_focus_or_lock)).setMaxWidth(screenWidth / 8);
		((ImageView)findViewById(R.id.main_activity_sensor_status)).setMaxHeight(screenHeight / 8);
		((ImageView)findViewById(R.id.main_activity_sensor_status)).setMaxWidth(screenWidth / 8);
		((ImageView)findViewById(R.id.main_activity_true_north_status)).setMaxHeight(screenHeight / 8);
		((ImageView)findViewById(R.id.main_activity_true_north_status)).setMaxWidth(screenWidth / 8);
		((ImageView)findViewById(R.id.main_activity_settings)).setMaxHeight(screenHeight / 8);
		((ImageView)findViewById(R.id.main_activity_settings)).setMaxWidth(screenWidth / 8);
		
        // Set proper states to True North indicator
    	if (!preferences.getBoolean(PreferenceStore.trueNorthKey, false))
    	{
    		// True north off: the icon shows off, the acquired flag is cleared, and both the
    		// updater offset and the declination are zeroed so that bearings and EXIF stay
    		// magnetic.
    		if (horizontalMode) {
            	((ImageView) findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_off_rot90);    			
    		}
    		else {
            	((ImageView) findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_off);    			
    		}
    		trueNorthAcquired = false;
    		orientationUpdater.setBearingOffset(0);
    		magneticDeclination = Float.valueOf(0);
    	}
    	else // True north setting is on
    	{
    		// True north on and already acquired: only the icon is refreshed, and the declination
    		// and offset computed earlier are kept.
    		if (trueNorthAcquired) {
    			if (horizontalMode) {
    				((ImageView) findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired_rot90);
    			}
    			else {
    				((ImageView) findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired);    				
    			}
    		}
        	else { // Magnetic north offset to zero during acquisition
        		// True north on but not yet acquired: the bearing stays magnetic until
        		// refreshLocation computes a declination.
        		orientationUpdater.setBearingOffset(0);
        		magneticDeclination = Float.valueOf(0);
        	}
    	}
        // The newly inflated status icon would otherwise show the layout's default image until the
        // next accuracy change.
        updateSensorStatus();
        // Request proper layout when GUI is idle
        viewRoot.post(new LayoutRequester(this, viewRoot));
    }
    
    final void openUpgrade() {
    	// Open upgrade activity
        startActivity(new Intent(this, UpgradeActivity.class));    	
    }

    /**
     * Starts one focus pass when a camera is open, a focus mode exists, the view finder is a
     * camera preview and no focus is pending. Macro is chosen only in horizontal mode, and auto
     * otherwise. If only macro exists and the mode is not horizontal, the focus mode is left
     * unchanged but autoFocus is still called.
     */
    final void triggerAutoFocus()
    {
    	if (camera == null
    		|| (macroFocusAvailable == false && autoFocusAvailable == false)
    		|| !(viewFinder instanceof CameraPreview)
    		|| autoFocusing) {
    		return;
    	}
    	else {
    		autoFocusing = true;
    		Camera.Parameters focusParameters = camera.getParameters();
    		if (macroFocusAvailable && horizontalMode) {
    			// Macro mode
    			focusParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
    		}
    		else if (autoFocusAvailable) {
    			// Auto focus
    			focusParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    		}
            // If setting parameters or starting autoFocus throws, the flag is cleared so that
            // later focus and zoom requests are not blocked.
            try {
                camera.setParameters(focusParameters);
	    		camera.autoFocus(new AutoFocusResetCallback(this));
            }
            catch (Exception e) {
	    		// Auto focus has failed.
	    		autoFocusing = false;
            }
    	}    	
    }
    
    /**
     * Reads camera capabilities into fields and preferences. The picture-size probe runs once,
     * guarded by camResCheckedKey. Focus flags are refreshed on every call. Each field of view is
     * detected while its stored value is 0.
     */
    private void queryCameraCapabilities()
    {
    	if (camera == null) {
    		return;
    	}
    	Camera.Parameters cameraQueryParams = camera.getParameters();
    	if (preferences.getBoolean(PreferenceStore.camResCheckedKey, false) == false)
    	{
        	// Each supported size is kept only if a full ARGB_8888 bitmap and a mutable copy can
        	// both be allocated. A 4000x3000 size needs 48,000,000 bytes per bitmap, so 96 MB for
        	// the pair. Sizes that pass are appended as "WxH;" in the camera's order.
        	List<Camera.Size> sizes = cameraQueryParams.getSupportedPictureSizes();
        	StringBuilder reso = new StringBuilder("");
        	Bitmap testBM = null;
        	Bitmap testBM2 = null;
        	// Test each resolution offered by the camera
        	for (int j = 0; j < sizes.size(); j++)
        	{
        		try {
            		testBM = Bitmap.createBitmap(sizes.get(j).width, sizes.get(j).height, Bitmap.Config.ARGB_8888);
            		testBM2 = testBM.copy(Bitmap.Config.ARGB_8888, true);
            		testBM.recycle();
            		testBM2.recycle();
            		reso.append(sizes.get(j).width).append("x").append(sizes.get(j).height).append(";");
        		}
        		catch (OutOfMemoryError e) {
        			// Too large bitmap size
            		if (testBM != null) {
            			testBM.recycle();
            		}
            		if (testBM2 != null) {
            			testBM2.recycle();
            		}
        		}
	        }
    		// Recycles whatever the last iteration left referenced.
    		if (testBM != null) {
    			testBM.recycle();
    		}
    		if (testBM2 != null) {
    			testBM2.recycle();
    		}
    		// Store the usable resolutions and use the first one as default
    		preferences.putString(PreferenceStore.camSupResKey, reso.toString());
    		// The first usable size becomes the default. onResume later splits this "WxH" value on
    		// "x" to set the picture size.
    		preferences.putString(PreferenceStore.camResKey, reso.toString().split(";")[0]);
    		preferences.putBoolean(PreferenceStore.camResCheckedKey, true);
    	}
    	List<String> focusModes = cameraQueryParams.getSupportedFocusModes();
    	if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
    		autoFocusAvailable = true;
    	}
    	else {
    		autoFocusAvailable = false;
    	}
    	if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
    		macroFocusAvailable = true;
    	}
    	else {
    		macroFocusAvailable = false;
    	}
    	// Reported angles of 180 or more, or of 1 or less, are replaced by 50 degrees horizontally
    	// and 40 vertically. A device reporting 0 is stored as 50, and the check then no longer
    	// re-runs for it.
    	if (preferences.getFloat(PreferenceStore.hfovDetectedKey, 0.0f) == 0.0f)
    	{
    		float fovh = camera.getParameters().getHorizontalViewAngle();
    		// Sanity checks
    		if (fovh >= 180 || fovh <= 1) {
    			fovh = 50;
    		}
    		preferences.putFloat(PreferenceStore.hfovDetectedKey, fovh);
    	}
    	if (preferences.getFloat(PreferenceStore.vfovDetectedKey, 0.0f) == 0.0f)
    	{
    		float fovv = camera.getParameters().getVerticalViewAngle();
    		// Sanity checks
    		if (fovv >= 180 || fovv <= 1) {
    			fovv = 40;
    		}
    		preferences.putFloat(PreferenceStore.vfovDetectedKey, fovv);
    	}
    }
    
    final void refreshLocation()
    {
    	// With geotagging on, the helper wants fixes at least a minute apart within 100 m and the
    	// next refresh comes in 30 seconds. Otherwise it is one day within 100 km, with a one-day
    	// refresh.
    	long refreshInterval = DateUtils.DAY_IN_MILLIS;
    	// Prepare location manager
    	if (locationHelper == null) {
    		locationHelper = new LocationHelper(this, new LocationUpdateListener(this));
    	}
    	// Set location update settings depending on geotagging
        if (preferences.getBoolean(PreferenceStore.geotaggingKey, false))
        {
          	locationHelper.setMinTime(DateUtils.MINUTE_IN_MILLIS);         	
          	locationHelper.setMinAccuracy(100.0f);
          	refreshInterval = DateUtils.MINUTE_IN_MILLIS / 2;
        }
        else {
    	    locationHelper.setMinTime(DateUtils.DAY_IN_MILLIS);        	
        	locationHelper.setMinAccuracy(100000.0f);
         }
        // With a last known fix, the position is cached and the declination is computed if true
        // north is on. Then stopLocationUpdates runs before scheduleRefresh, because stopping also
        // cancels the pending refresh and would otherwise remove the one just scheduled.
        Location lastLocation = locationHelper.getBestLastKnownLocation();
 	    if (lastLocation != null)
 	    {
            this.longitude = (float)lastLocation.getLongitude();
            this.latitude = (float)lastLocation.getLatitude();
            if (lastLocation.hasAltitude()) {
            	this.altitude = (float)lastLocation.getAltitude();
            }
            else {
            	// NaN marks an unknown altitude.
            	this.altitude = Float.NaN;
            }
            float declinationLongitude = this.longitude;
            float declinationLatitude = this.latitude;
 	    	// User has manually specified the location for declination
 	        if (preferences.getBoolean(PreferenceStore.manualDeclinationKey, false))
 	        {
            	// A manual location is used for the declination only, defaulting to latitude 45,
            	// longitude 0 when unset; the fix stays the position.
            	declinationLongitude = preferences.getFloat(PreferenceStore.longForDeclinationKey, 0.0f);
            	declinationLatitude = preferences.getFloat(PreferenceStore.latForDeclinationKey, 45.0f);
 	        }
 	        // Get true north corrected geomagnetic field
 	    	if (preferences.getBoolean(PreferenceStore.trueNorthKey, false)) {
	    	   	// Declination is computed at sea level for the current time, at either the fix or
	    	   	// the manual declination location. GeomagneticField gives it in degrees, positive
	    	   	// east of true north.
	    	   	GeomagneticField magField = new GeomagneticField(declinationLatitude, declinationLongitude, 0.0f, System.currentTimeMillis());
	           	magneticDeclination = magField.getDeclination();
	            trueNorthAcquired = true;
	    		// The updater gets the declination as its bearing offset, and the true-north icon
	    		// is switched to acquired to match.
	    		orientationUpdater.setBearingOffset(magneticDeclination);
            	if (horizontalMode) {
                	((ImageView)findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired_rot90);
            	}
            	else {
                	((ImageView)findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired);
            	}
 	    	}
        	// Stop user location acquisition
	    	stopLocationUpdates();
	    	// Schedule next location refresh 
	    	scheduleRefresh(refreshInterval);
 	    }
 	    else // Location is null
 	    {
            // No fix yet: live updates start and the listener built with this activity receives
            // them. locationUpdatesStopped is cleared to match.
            locationHelper.startUpdates();
            locationUpdatesStopped = false;
 	        // A manual declination location lets true north be acquired without any fix, using the
 	        // same 45 latitude and 0 longitude defaults as above.
 	        if (preferences.getBoolean(PreferenceStore.trueNorthKey, false) && preferences.getBoolean(PreferenceStore.manualDeclinationKey, false))
 	        {
               	magneticDeclination = new GeomagneticField(preferences.getFloat(PreferenceStore.latForDeclinationKey, 45.0f), preferences.getFloat(PreferenceStore.longForDeclinationKey, 0.0f), 0.0f, System.currentTimeMillis()).getDeclination();
                trueNorthAcquired = true;
            	orientationUpdater.setBearingOffset(magneticDeclination);
                if (horizontalMode) {
                	((ImageView)findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired_rot90);
                }
                else {
                	((ImageView)findViewById(R.id.main_activity_true_north_status)).setImageResource(R.drawable.true_north_acquired);
                }
 	        }
 	        else
 	        {
                // Otherwise bearings stay magnetic until a fix arrives.
                trueNorthAcquired=false;
    	        magneticDeclination = Float.valueOf(0);
 	        }
 	    } // locationHelper has no last known location
 	    

 	    // Runs after both branches. The provider prompt appears whenever the helper reports
 	    // providers disabled, unless the user chose not to be asked again.
 	    if (locationHelper.areProvidersEnabled() == false) {
 	    	if (!preferences.getBoolean(PreferenceStore.locProviderNoAskKey, false))
 	    	{
 	    		// Show dialog to enable location providers
 	    		showDialog(dialogNoLocProvider);
 	    	}
 	    }
    } // refreshLocation()
  
    /**
     * Stops live location updates and cancels any pending refresh. locationUpdatesStopped is set
     * only when a helper exists to stop.
     */
    final void stopLocationUpdates()
    {
    	if (this.locationHelper != null) {
    		this.locationHelper.stopUpdates();
    		locationUpdatesStopped = true;
    	}
    	if (refreshHandler != null) {
    		refreshHandler.removeCallbacks(refreshTask);
    	}
    }

    /** Stops the location updates and schedules the next refresh after the given delay. */
    final void stopLocationUpdates(final long millis)
    {
    	// The stop comes first because it removes pending refresh posts, so the one scheduled next
    	// survives.
    	stopLocationUpdates();
    	scheduleRefresh(millis);
    }

    /** Gives the overlay the new layout size, so that dial and tape fit the view. */
    final void updateOverlayBounds()
    {
    	overlay.setSize(screenWidth, screenHeight);
    	overlay.invalidate();
    }
        
    @Override
    public void onZoomChanged(int zoomLevel) {
    	zoomIndex = zoomLevel;
    	if (camera != null) {
        	if (zoomMode == zoomModeSmooth) {
	        	if (smoothZoomEnabled) {
	            	// Switch to smooth zoom
	        		try {
	        			// Smooth zoom is attempted only when smoothZoomEnabled is also set;
	        			// otherwise this mode changes the overlay range without zooming the
	        			// camera.
	        			camera.startSmoothZoom(zoomLevel); // Then listen to ZoomChangeListener
	        		}
	        		catch (Exception e) {
	        			// smooth zoom feature faulty
	        		}
	        	}
        	} 
        	else if (zoomMode == zoomModeBasic && autoFocusing == false) {
			// Use discrete zoom
	            Camera.Parameters zoomLevelParams = camera.getParameters();
	            zoomLevelParams.setZoom(zoomLevel);
	            try {
	            	camera.setParameters(zoomLevelParams); // Then query corrected zoom steps
	            }
	            catch (Exception e) {
	   	   	        // Bad thing happened
	            	e.printStackTrace();
	    	        }
	        }
	        // getZoomRatios lists magnification times 100, so 200 means 2x. The range is
	        // recomputed as 2·atan(tan(hfov/2)/factor).
	        if (zoomMode == zoomModeSmooth || zoomMode == zoomModeBasic) {
		            // Adjust the visible field of view by the zoom factor
			float factor = camera.getParameters().getZoomRatios().get(zoomIndex) / 100.0f;	            	
	            	// hfov·π/360 is the half angle in radians, and ·360/2/π turns the doubled atan
	            	// back into degrees. A 50 degree view at factor 2: tan 25° = 0.4663, halved to
	            	// 0.2332, atan is 13.12°, so the overlay shows 26.25 degrees.
	            	float hFOVadjusted = (float)(2.0 * Math.atan(Math.tan(preferences.getFloat(PreferenceStore.hfovKey, 50.0f) * Math.PI / 360.0) / factor) * 360.0 / 2.0 / Math.PI);
	            	overlay.setVisibleRange(hFOVadjusted);        	
	        }
    	}
	}
        
    /** Called when the user has pressed the focus button. */
    public void focusClicked(View view) {
    	// Subject to all the guards in triggerAutoFocus, so a click during a pending focus or in
    	// image mode does nothing.
    	triggerAutoFocus();
    }

    /** Called when the user has pressed the lock button. */
    public void lockClicked(View view) {
    	// The lock exists only for the background image, so clicks are ignored while the camera
    	// preview is shown.
    	if (viewFinder instanceof OverlayLayout) {
    		toggleRotationLock((ImageView)view);
    	}
    }
    
    public void noLocProviderCheckboxClicked(View view) {
    	// Mirrors the checkbox in the no-location-provider dialog into dontAskLocation.
    	if (((CheckBox)view).isChecked()) {
    		dontAskLocation = true;
    	}
    	else {
    		dontAskLocation = false;
    	}
    }
    
    /** Called when the back button has been pressed. */
    @Override
    public void onBackPressed() { 
        // Without the pro flag an extra call runs before the activity finishes. finish is called
        // directly instead of the default back handling.
        if (preferences.getBoolean(PreferenceStore.proVersionKey, false) == false) {
        	e_2.a().a(this);
        }
    	super.finish();
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
    	// requestWindowFeature must run before setContentView, so the title bar and fullscreen
    	// flags are set first.
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = new PreferenceStore(this);
        setContentView(R.layout.main_activity);

       // Setup sensors first
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Accelerometer and magnetometer are required; the gyroscope is optional and only changes
        // the three-axis setting in onResume.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        accelAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        // Starting at HIGH shows the green icon until the sensors report their real accuracy.
        magAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH; // Optimistic init
        // Init flags and other globals
        autoFocusing = false;
        trueNorthAcquired = false;
        magneticDeclination = 0.0f;
        // Without either required sensor a dialog is shown that finishes the activity on OK or
        // cancel. onCreate still continues to the end.
        if ((magneticField == null) || (accelerometer == null))
        {
    		// Missing one of the required sensors!
    		showDialog(dialogNoSensors);
        }
    	overlay = (OverlayView) findViewById(R.id.main_activity_overlay);
    	// The overlay is first sized from the display; horizontal mode is then turned on for the
    	// rest of setup.
    	overlay.setSize(this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getHeight());
    	horizontalMode = true;
    	overlay.invalidate();
        // Prepare orientation listener with all necessary information and self-reference
    	orientationListener = new OrientationSensor(this, new MainCalibrationListener(this));

        // Set up the ad controller
		if (BuildFlags.isGprow == false) {
			// The ad id comes from a static method looked up by reflection, taking an Integer and
			// called with 2. Any exception in the lookup or the call leaves an empty id, and the
			// ad controller is still created and started.
			String adId;
			try {
				String className = "com.pellevex.util" + new String(new byte[]{46, 97});
				Class<?> keyProviderClass = Class.forName(className);
				
				String methodname = new String(new byte[]{103});
				Method methodGet = keyProviderClass.getMethod(methodname,
						Integer.class);
	
				adId = (String) methodGet.invoke(null, 2);
			} catch (Exception e) {
				e.printStackTrace();
				adId = "";
			}
			// The listener is attached before start, so no ad callback is missed.
			adController = new AdController(this, adId);
			adController.setAdListener(adListener);
	
			adLoaded = false;
			adController.start(new ProVersionInventoryListener(this));
		}
		
        // Set up feedback and analytics helper
        feedbackHelper = new ReviewPrompter(this);
        // The counter is bumped on every creation, and the feedback dialog is shown whenever the
        // helper says the threshold is reached.
        feedbackHelper.incrementCounter();
        if (feedbackHelper.shouldPrompt()) {
        	showDialog(this.dialogFeedback);
        }
        this.altitude = Float.NaN;
        // Runs after all fields are set, with this activity as argument.
        e_2.a(this);
    }
    
   @Override
   protected Dialog onCreateDialog(final int dialogNumber)
   {
    	// Prepare dialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	// Instantiate a new AlertDialog.Builder, set parameters and create dialog
    	switch (dialogNumber)
    	{
    		case dialogRecordUpgrade:
    		case dialogTrueNorthUpgrade:
    			// Both upgrade prompts share one dialog; only the feature name in the title
    			// differs.
    			String upgradeFeatureName = (dialogNumber==dialogTrueNorthUpgrade) ?
    					getString(R.string.true_north_on) : getString(R.string.recording_snapshots);
    			alertDialogBuilder.setTitle(upgradeFeatureName + " " + getString(R.string.requires_pro_version))
								.setMessage(R.string.do_you_want_to_upgrade)
								.setNegativeButton(R.string.later, new NoOpClickListener(this))
								.setPositiveButton(R.string.yes, new OpenUpgradeClickListener(this));
    	    	break;
    		case dialogCameraErrorA:
    		case dialogCameraErrorB:
    		case dialogCameraErrorC:
    		case dialogCameraErrorD:
    			// OK and cancel both use FinishClickListener, so leaving a camera error dialog by
    			// either path goes through the same handler.
    			alertDialogBuilder.setTitle(getString(R.string.camera_error)+dialogNumber)
    								.setMessage(R.string.camera_error_msg)
									.setPositiveButton(R.string.ok, new FinishClickListener(this))
									.setOnCancelListener(new FinishClickListener(this));
    			break;
    		case dialogFeedback:
    			alertDialogBuilder.setTitle(R.string.your_feedback)
    								.setMessage(R.string.feedback_question)
									.setPositiveButton(R.string.yes, new FeedbackYesClickListener(this))
									.setNegativeButton(R.string.later, new LaterFeedbackClickListener(this));
    			break;
    		case dialogSdCardError:
    			alertDialogBuilder.setTitle(R.string.cannot_write_to_sdcard)
    								.setMessage(R.string.check_sd_card)
									.setPositiveButton(R.string.ok, new NoOpClickListener(this));
    			break;
    		case dialogMemoryError:
    			alertDialogBuilder.setTitle(R.string.not_enough_memory)
    								.setMessage(R.string.reduce_resolution)
									.setPositiveButton(R.string.ok, new NoOpClickListener(this));
    			break;
    		case dialogNoLocProvider:
    			// Cleared as the dialog is built, so the checkbox state starts unchecked.
    			dontAskLocation = false;
    			View view = getLayoutInflater().inflate(R.layout.no_loc_provider_dialog, null);
    			alertDialogBuilder.setView(view)
    								.setTitle(R.string.nolocprov_dialog_title)
    								.setMessage(R.string.nolocprov_dialog_question)
									.setPositiveButton(R.string.yes, new LocationSettingsClickListener(this))
									.setNegativeButton(R.string.no, new LocationNoAskClickListener(this));
    			break;
    		case dialogNoSensors:
    			// Like the camera errors, both OK and cancel go through FinishClickListener.
    			alertDialogBuilder.setTitle(R.string.no_sensors_error)
    								.setMessage(R.string.no_sensors_error_message)
									.setPositiveButton(R.string.ok, new FinishClickListener(this))
									.setOnCancelListener(new FinishClickListener(this));
    			break;
    		case dialogImageSaved:
    			// No and cancel both use ResumeCameraClickListener, so dismissing the saved-image
    			// prompt either way takes the same path.
    			alertDialogBuilder.setTitle(R.string.image_saved)
    								.setMessage(R.string.show_snapshot_question)
									.setPositiveButton(R.string.yes, new ViewImageClickListener(this))
									.setNegativeButton(R.string.no, new ResumeCameraClickListener(this))
									.setOnCancelListener(new ResumeCameraClickListener(this));
    			break;
    		default:
    			break;
    	} // switch
        return alertDialogBuilder.create();
    }
    
    @Override
    public void onDestroy() {
    	// Disposes the ad controller when one was created; the field is then nulled in every case.
    	super.onDestroy();
    	if (adController != null) {
    		adController.dispose();
    		adLoaded = false;
    	}
		adController = null;    	
    }
    
    @Override
    protected void onPause()
    {
    	// Sensors are unregistered first so no events arrive while the camera and handlers are
    	// being torn down.
    	super.onPause();
    	// Unregister orientation listener when unfocused
    	sensorManager.unregisterListener(orientationListener);
    	// Immediately release camera resources and set viewFinder's camera null
    	if (camera != null) {
    		// The preview is detached before stopPreview and release, so it never refers to a
    		// released camera. The field is nulled so that other methods' null checks treat the
    		// camera as closed.
    		if (viewFinder instanceof CameraPreview) {
	    		((CameraPreview)viewFinder).setCamera(null);
    		}
        	camera.stopPreview();
        	camera.release();
        	camera = null;
            autoFocusing = false;
    	}
    	// Stop user location acquisition
    	stopLocationUpdates();
        // Stop orientation updating handler and remove unwanted queue'd events
        updateHandler.removeCallbacks(orientationUpdater);
        // The background image's state is saved so that it is restored when the view finder is
        // rebuilt.
        if (viewFinder instanceof OverlayLayout) {
        	((OverlayLayout)viewFinder).getImageView().saveState();
        }
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	// Set focus to Cancel/Negative button
    	((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }
    
    @Override
    protected void onResume()
    {
        // A new handler and updater are created on every resume, and the first update is posted
        // after the sensor's sample interval.
        super.onResume();
        // Start periodic orientation updater
        updateHandler = new Handler();
        orientationListener.resetIntervals();
        orientationUpdater = new BearingUpdater(updateHandler, overlay, orientationListener);
        updateHandler.postDelayed(orientationUpdater, orientationListener.getSampleInterval());
        // Rebuild view finder according to capabilities and preference
        updateViewFinder(true); // Force update
        // Rebuild controls and update overlay to display proper angle units
   		rebuildControls();
   		// The overlay's angle unit is refreshed here, after the view finder and controls are
   		// rebuilt.
   		overlay.updateAngleUnit();
        // Initialize camera and its view
        autoFocusing = false; // Just in case
        try {
            // Open the first rear facing camera
            int cameraId = findBackCamera();
        	// With a back camera, its id is opened and plain open is the fallback. Without one,
        	// plain open is used and a null result shows the first camera error.
        	if (cameraId != -1) {
        		camera = Camera.open(cameraId);
                if (camera == null) {
                    camera = Camera.open();
                }
            }
        	else {
        		Log.w(logTag, "No back facing camera found. Trying Camera.open()");
        		camera = Camera.open(); // Open the next best thing
        		if (camera == null) {
        			showDialog(dialogCameraErrorA);
        		}
        	}
        	// Adjust camera orientation to the display rotation
            Camera.CameraInfo info = new Camera.CameraInfo();
            // When no back camera was found, orientation info is read from camera 0.
            if (cameraId == -1)
            	Camera.getCameraInfo(0, info);
            else
            	Camera.getCameraInfo(cameraId, info);
            int temp = 0;
            switch (this.getWindowManager().getDefaultDisplay().getRotation()) {
	            case Surface.ROTATION_0:
	                temp = 0;
	                break;
	            case Surface.ROTATION_90:
	                temp = 90;
	                break;
	            case Surface.ROTATION_180:
	                temp = 180;
	                break;
	            case Surface.ROTATION_270:
	                temp = 270;
	                break;
	            default:
	            	temp = 0;
            }
        	// Clockwise preview rotation is the sensor mounting angle minus the display rotation,
        	// kept in 0..359. A sensor at 90 gives 90 on ROTATION_0 and 0 on ROTATION_90.
        	camera.setDisplayOrientation((info.orientation - temp + 360) % 360);

            // Query and store camera capabilities if necessary and set its capture parameters
            queryCameraCapabilities();
            Camera.Parameters cameraParams = camera.getParameters();
            String camResSel = preferences.getString(PreferenceStore.camResKey, "");
            // The stored size is "WxH", for example "1600x1200", split on "x" into width and
            // height. A malformed value throws and lands in the catch below.
            cameraParams.setPictureSize(Integer.parseInt(camResSel.split("x")[0]), Integer.parseInt(camResSel.split("x")[1]));
            camera.setParameters(cameraParams); // Apply selected or default resolution
            if (viewFinder instanceof CameraPreview) {
            	((CameraPreview)viewFinder).setCamera(camera);
            }
            // Check if zoom feature is supported by device's camera
	    	this.zoomMode = this.zoomModeOff;
            // Zoom starts from off and becomes basic when supported. The previous session's
            // zoomIndex is then applied.
            if (cameraParams.isZoomSupported()) {
               	this.zoomMode = this.zoomModeBasic; // Assume camera supports base zoom mode
                // Use zoom level from previous session
                cameraParams.setZoom(zoomIndex);
                camera.setParameters(cameraParams);
            }
	    	overlay.setHMode(horizontalMode);
            autoFocusing = false;
	    	// The gesture scale limit is the camera's maximum zoom step plus one, so a camera with
	    	// max zoom 30 allows 31.
	    	overlay.setGestureMaxScale(cameraParams.getMaxZoom() + 1);
	    	// Activate zoom listener
            overlay.setListener(this);
            // Camera preview successfully started
        } catch (Exception e) {
            // Bad thing happened
        	showDialog(dialogCameraErrorD);
        } // Camera open success
    	// Start sensor listeners
        sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(orientationListener, magneticField, SensorManager.SENSOR_DELAY_FASTEST);
		if (gyroscope != null) {
			sensorManager.registerListener(orientationListener, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
			orientationListener.setThreeAxis(true);
		}
		else {
			orientationListener.setThreeAxis(false);
		}
    	// Prepare location manager
    	if (preferences.getBoolean(PreferenceStore.trueNorthKey, false) || (preferences.getBoolean(PreferenceStore.geotaggingKey, false))) {
    		refreshLocation();  
    	}
    	if (preferences.getBoolean(PreferenceStore.trueNorthKey, false) == false) {
    		magneticDeclination = Float.valueOf(0);
    	}
    	// Keep screen on (do not timeout)
    	if (preferences.getBoolean(PreferenceStore.keepScreenOnKey, false)) {
        	// Screen timeout follows the preference on each resume, in both directions.
        	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	else {
        	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    		
    	}
    } // onResume()
    
    /** Called when the user has pressed the sensor status button. */
    public void sensorStatusClicked(View view) {
    	// Uses the same three thresholds as updateSensorStatus, so the toast always agrees with
    	// the icon.
    	Toast qualityToast;
        if (accelAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH && magAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
        	qualityToast = Toast.makeText(this, R.string.sensor_accuracy_high, Toast.LENGTH_SHORT);
        }
        else if (accelAccuracy != SensorManager.SENSOR_STATUS_UNRELIABLE && magAccuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
        	qualityToast = Toast.makeText(this, R.string.sensor_accuracy_medium, Toast.LENGTH_SHORT);
        }
        else {
        	qualityToast = Toast.makeText(this, R.string.sensor_accuracy_low, Toast.LENGTH_SHORT);
        }    	
        qualityToast.show();
    }

    /** Called when the user has pressed the settings button. */
    public void settingsClicked(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
    
    /** Called when the user has pressed the shutter button. */
    public void shutterClicked(View view) {
        // Non-pro users get the upgrade prompt. Otherwise nothing happens unless a camera is open,
        // even in background image mode.
        if (preferences.getBoolean(PreferenceStore.proVersionKey, false) == false) {
            showDialog(dialogRecordUpgrade);
        }
        else if (camera != null) {
            if (viewFinder instanceof CameraPreview) {
	        	// No focus modes available: take the picture directly
	            if (macroFocusAvailable == false && autoFocusAvailable == false) {
	            	if (autoFocusing == false) {
		            	try {
		            		camera.takePicture(new ShutterFeedbackCallback(this), null, new PictureSaveCallback(this));
		            	}
		            	catch (Exception e) {
		            		// Picture could not be taken
		            	}
	            	}
	            }
	            else if (autoFocusing == false)
	            {
	                // Focus the image, take a picture when focused
	                autoFocusing = true;
	                // Focus mode is chosen as in triggerAutoFocus: macro only in horizontal mode,
	                // auto otherwise. The picture is taken by the callback once focus finishes.
	                Camera.Parameters focusParameters = camera.getParameters();
	        		if (macroFocusAvailable && horizontalMode) {
	        			// Macro mode
	        			focusParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
	        		}
	        		else if (autoFocusAvailable) {
	        			// Auto focus
	        			focusParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	        		}
	                try {
	                    camera.setParameters(focusParameters);
	                    // Set focus callback and return.
		        		camera.autoFocus(new AutoFocusPictureCallback(this));
	                }
	                catch (Exception e) {
		        		// Auto focus has failed.
		        		autoFocusing = false;
	                }
	            } // macroFocusAvailable || autoFocusAvailable
            } // Camera mode (no background image)
            else {
            	// Background image mode. Take a screen shot instead
            	// Freeze the rotation and screen
            	orientationUpdater.stop();
            	// In image mode, the updater is stopped first so the bearing is frozen, and the
            	// screenshot task then captures the screen.
            	new ScreenshotTask(this).execute();
            } // (viewFinder instanceof OverlayLayout)
        }
    } // shutterClicked()
    
    /** Called when the user has pressed the True North button. */
    public void trueNorthClicked(View view) {
    	// Non-pro users get the upgrade prompt; otherwise the click toggles the stored true-north
    	// preference.
    	if (preferences.getBoolean(PreferenceStore.proVersionKey, false) == false) {
    		showDialog(this.dialogTrueNorthUpgrade);
    	}
    	else if (preferences.getBoolean(PreferenceStore.trueNorthKey, false) == false) {
    		// Button was off, turn it on
    		preferences.putBoolean(PreferenceStore.trueNorthKey, true);
        	// The offset is zeroed, and refreshLocation then computes the declination from a fix
        	// or the manual location, or starts updates when neither is available.
        	orientationUpdater.setBearingOffset(0.0f);
       		refreshLocation();    		
    	}
    	else {
    		// Button was on, turn it off
	        preferences.putBoolean(PreferenceStore.trueNorthKey, false);
	        if (horizontalMode) {
	        	((ImageView) view).setImageResource(R.drawable.true_north_off_rot90);
	        }
	        else {
	        	((ImageView) view).setImageResource(R.drawable.true_north_off);
	        }
	        // Location updates stop only if geotagging does not still need them. The offset,
	        // acquired flag and declination are reset so bearings revert to magnetic north.
	        if (!preferences.getBoolean(PreferenceStore.geotaggingKey, false)) {
	        	stopLocationUpdates();
	        }
	    	// Reset the state variables
	    	orientationUpdater.setBearingOffset(0.0f);
	        trueNorthAcquired = false;
	        magneticDeclination = Float.valueOf(0);
    	}
    }
}
