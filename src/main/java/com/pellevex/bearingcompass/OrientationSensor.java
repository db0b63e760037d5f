/*
 * Fuses accelerometer, magnetometer and, in three-axis mode, gyroscope readings into smoothed
 * azimuth, pitch and roll angles in degrees. onSensorChanged copies each sensor's latest values
 * and timing into shared fields. updateOrientation, called separately, builds a rotation matrix
 * from those fields, remaps its axes for the screen rotation and for whether the device lies flat,
 * and feeds each angle through its own filter. The filters are created only after five readings
 * from each needed sensor. A switch between flat and upright is flagged in updateOrientation and
 * reported to the listener on the next sensor event.
 */
package com.pellevex.bearingcompass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationSensor implements SensorEventListener
{
	/**
	 * Latest raw readings from each sensor, overwritten on every event and read by
	 * updateOrientation.
	 */
	private float[] accelValues = new float[3];
	private float[] magValues = new float[3];
	private float[] gyroValues = new float[3];
	private int accelAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
	private int magAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
	/**
	 * Gap in milliseconds between the last two events of a sensor. A last-time value of zero means
	 * there was no earlier event, so no interval is measured.
	 */
	private long accelInterval;
	private long lastAccelTime;
	private long magInterval;
	private long lastMagTime;
	private long lastGyroTime;
	private long gyroInterval;
	/**
	 * Event counts per sensor that stop at 5; each needed sensor must reach 5 before the filters
	 * are built.
	 */
	private int accelSamples;
	private int magSamples;
	private int gyroSamples;
	private float azimuth;
	private float pitch;
	private float roll;
	/**
	 * Multiples of 360 added to each raw angle before filtering, so the filter input stays
	 * continuous when the angle jumps across ±180. The same offset is subtracted from the estimate
	 * again.
	 */
	private float azimuthWrap;
	private float pitchWrap;
	private float rollWrap;
	private float lastAzimuth;
	private float lastPitch;
	private float lastRoll;
	private FilterModel azimuthFilter;
	private FilterModel pitchFilter;
	private FilterModel rollFilter;
	/**
	 * True while the device is treated as lying flat; this chooses the axis remapping and which
	 * gyro axis drives each rate.
	 */
	private boolean horizontal;
	/**
	 * Number of updates since the last flat/upright switch; a new switch needs more than 5.
	 */
	private int stableCount;
	/**
	 * Set when horizontal changes and cleared once onSensorChanged has told the listener.
	 */
	private boolean notifyPending;
	private boolean threeAxis;
	private SensorStatusListener listener;
	private Context context;
	
	public OrientationSensor(Context context, SensorStatusListener listener)
	{
		super();
		this.context = context;
		this.listener = listener;
		horizontal = true;
		stableCount = 0;
		notifyPending = false;
	}
	
	/**
	 * Zeroing the last times makes the next event of each sensor start fresh, so the time before
	 * this call is not counted as one long interval.
	 */
	public void resetIntervals()
	{
		lastAccelTime = 0;
		lastMagTime = 0;
		lastGyroTime = 0;
	}
	
	public void setThreeAxis(boolean threeAxis)
	{
		this.threeAxis = threeAxis;
	}
	
	/**
	 * Returns the largest of 50 ms and the three measured intervals; for example, accel 20, mag 60
	 * and gyro 5 give 60.
	 */
	public long getSampleInterval()
	{
		long sampleInterval = 50L;
		sampleInterval = (accelInterval > sampleInterval) ? accelInterval : sampleInterval;
		sampleInterval = (magInterval > sampleInterval) ? magInterval : sampleInterval;
		sampleInterval = (gyroInterval > sampleInterval) ? gyroInterval : sampleInterval;
		return sampleInterval;
	}
	
	boolean updateOrientation()
	{
		float[] R1 = new float[9];
		float[] R2 = new float[9];
		float[] result = new float[3];
		int axisX = SensorManager.AXIS_X;
		int axisY = SensorManager.AXIS_Y;
		
		// The display rotation chooses the remapping in the switches below.
		int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		
		// Create the filters only once we have sufficient readings from all sensors
		if (threeAxis)
		{
			// The counts are capped at 5, so == 5 means at least five events from each sensor,
			// gyroscope included.
			if (accelSamples == 5 && magSamples == 5 && gyroSamples == 5)
			{
				if (azimuthFilter == null)
				{
					// The argument is the sample interval in seconds, for example 60 ms gives
					// 0.06. Each filter is built only once, while its field is still null.
					azimuthFilter = new KalmanFilter(getSampleInterval() / 1000.0f);
				}
				if (pitchFilter == null)
				{
					pitchFilter = new KalmanFilter(getSampleInterval() / 1000.0f);
				}
				if (rollFilter == null)
				{
					rollFilter = new KalmanFilter(getSampleInterval() / 1000.0f);
				}
			}
		}
		else
		{
			// Two-axis mode needs no gyro readings and builds scalar filters, which take the angle
			// alone.
			if (accelSamples == 5 && magSamples == 5)
			{
				if (azimuthFilter == null)
				{
					azimuthFilter = new ScalarKalmanFilter();
				}
				if (pitchFilter == null)
				{
					pitchFilter = new ScalarKalmanFilter();
				}
				if (rollFilter == null)
				{
					rollFilter = new ScalarKalmanFilter();
				}
			}
		}

		// Until all three filters exist nothing below runs, and the getters keep returning their
		// last values (zero at start).
		if (azimuthFilter != null && pitchFilter != null && rollFilter != null)
		{
			// Get the rotation matrix that describes the orientation of the compass
			boolean success = SensorManager.getRotationMatrix(R1, null, accelValues, magValues);
			if (success)
			{
				// Remap the axes of the computed matrix based on the display rotation
				// and on whether the device lies flat.
				
				// Angular rates
				float newAzimuthRate;
				float newPitchRate;
				float newRollRate;
				
				if (horizontal)
				{
					switch (rotation)
					{
					case Surface.ROTATION_0:
						axisX = SensorManager.AXIS_MINUS_Y;
						axisY = SensorManager.AXIS_MINUS_X;
						break;
					case Surface.ROTATION_180:
						axisX = SensorManager.AXIS_Y;
						axisY = SensorManager.AXIS_X;
						break;
					case Surface.ROTATION_270:
						axisX = SensorManager.AXIS_X;
						axisY = SensorManager.AXIS_MINUS_Y;
						break;
					default:
						axisX = SensorManager.AXIS_MINUS_X;
						axisY = SensorManager.AXIS_Y;
						break;
					}
					// Gyro rates come in radians per second; multiplying by 360/2π gives degrees
					// per second, so 1 rad/s becomes about 57.3.
					newAzimuthRate = -gyroValues[2] * 360.0f / 2.0f / (float)Math.PI;
					newPitchRate = -gyroValues[1] * 360.0f / 2.0f / (float)Math.PI;
					newRollRate = -gyroValues[0] * 360.0f / 2.0f / (float)Math.PI;
				}
				else
				{
					switch (rotation)
					{
					case Surface.ROTATION_90:
						axisX = SensorManager.AXIS_Z;
						axisY = SensorManager.AXIS_MINUS_X;
						break;
					case Surface.ROTATION_180:
						axisX = SensorManager.AXIS_MINUS_X;
						axisY = SensorManager.AXIS_MINUS_Z;
						break;
					case Surface.ROTATION_270:
						axisX = SensorManager.AXIS_MINUS_Z;
						axisY = SensorManager.AXIS_X;
						break;
					default:
						axisX = SensorManager.AXIS_X;
						axisY = SensorManager.AXIS_Z;
						break;
					}
					// When upright, gyro x rather than z drives the azimuth rate, in line with the
					// different remap above.
					newAzimuthRate = -gyroValues[0] * 360.0f / 2.0f / (float)Math.PI;
					newPitchRate = -gyroValues[1] * 360.0f / 2.0f / (float)Math.PI;
					newRollRate = -gyroValues[2] * 360.0f / 2.0f / (float)Math.PI;
				}
				
				// Rotate the matrices into a world-oriented system
				success = SensorManager.remapCoordinateSystem(R1, axisX, axisY, R2);
				if (success)
				{
					// Finally get the azimuth, pitch, roll angles (radians)
					SensorManager.getOrientation(R2, result);
					
					float newAzimuth = (float)Math.toDegrees(result[0]);
					// A jump of more than 300 degrees between updates is taken as a crossing of
					// ±180. From 179 to -179 the difference is -358, so azimuthWrap grows by 360
					// and the filter sees 181 instead of -179.
					if (newAzimuth - lastAzimuth > 300.0f)
					{
						azimuthWrap -= 360.0f;
					}
					else if (newAzimuth - lastAzimuth < -300.0f)
					{
						azimuthWrap += 360.0f;
					}
					lastAzimuth = newAzimuth;
					
					// Pitch changes sign here, before wrap tracking, so the filter and getPitch
					// both use the flipped value.
					float newPitch = -(float)Math.toDegrees(result[1]);
					if (newPitch - lastPitch > 300.0f)
					{
						pitchWrap -= 360.0f;
					}
					else if (newPitch - lastPitch < -300.0f)
					{
						pitchWrap += 360.0f;
					}
					lastPitch = newPitch;
					
					float newRoll = (float)Math.toDegrees(result[2]);
					if (newRoll - lastRoll > 300.0f)
					{
						rollWrap -= 360.0f;
					}
					else if (newRoll - lastRoll < -300.0f)
					{
						rollWrap += 360.0f;
					}
					lastRoll = newRoll;
					
					// Three-axis filters take a two-row measurement of angle and gyro rate; the
					// scalar filters take the angle only.
					if (threeAxis)
					{
						FloatMatrix azimuthZ = new FloatMatrix(new float[][]{{newAzimuth + azimuthWrap}, {newAzimuthRate}});
						azimuthFilter.update(azimuthZ);
						
						FloatMatrix pitchZ = new FloatMatrix(new float[][]{{newPitch + pitchWrap}, {newPitchRate}});
						pitchFilter.update(pitchZ);
						
						FloatMatrix rollZ = new FloatMatrix(new float[][]{{newRoll + rollWrap}, {newRollRate}});
						rollFilter.update(rollZ);
					}
					else
					{
						FloatMatrix azimuthZ = new FloatMatrix(new float[][]{{newAzimuth + azimuthWrap}});
						azimuthFilter.update(azimuthZ);
						
						FloatMatrix pitchZ = new FloatMatrix(new float[][]{{newPitch + pitchWrap}});
						pitchFilter.update(pitchZ);
						
						FloatMatrix rollZ = new FloatMatrix(new float[][]{{newRoll + rollWrap}});
						rollFilter.update(rollZ);
					}
					
					// Update status variables
					azimuth = azimuthFilter.getEstimate().get(0, 0);
					// Subtracting the offset brings the estimate back near the raw range. It is
					// not clamped, so a value slightly past ±180 can be returned.
					azimuth -= azimuthWrap;
					
					pitch = pitchFilter.getEstimate().get(0, 0);
					pitch -= pitchWrap;
					
					roll = rollFilter.getEstimate().get(0, 0);
					roll -= rollWrap;
					
					// The switch test uses the raw pitch and roll rather than the filtered ones,
					// and it only sets the flag that onSensorChanged reports.
					if (stableCount > 5)
					{
						if (!horizontal)
						{
							// Upright turns to flat once the raw pitch is -70 or below; flat turns
							// to upright once the absolute roll is 120 or less.
							if (newPitch <= -70.0f)
							{
								horizontal = true;
								stableCount = 0;
								notifyPending = true;
							}
						}
						else
						{
							if (Math.abs(newRoll) <= 120.0f)
							{
								horizontal = false;
								stableCount = 0;
								notifyPending = true;
							}
						}
					}
					else
					{
						stableCount++;
					}
				}
			}
		}
		return false;
	}
	
	float getAzimuth()
	{
		return azimuth;
	}

	float getPitch()
	{
		return pitch;
	}

	float getRoll()
	{
		return roll;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Only accelerometer and magnetometer accuracy are kept. Any other sensor still triggers a
		// report of the two stored values.
		switch (sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				accelAccuracy = accuracy;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				magAccuracy = accuracy;
				break;
			default:
				break;
		}
		listener.onSensorAccuracy(accelAccuracy, magAccuracy);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				for (int i = 0; i < 3; i++)
				{
					accelValues[i] = event.values[i];
				}
				
				if (lastAccelTime != 0)
				{
					// Timestamps are in nanoseconds and dividing by 1,000,000 gives milliseconds;
					// events at 1,000,000,000 and 1,020,000,000 ns give 20.
					accelInterval = (event.timestamp / 1000000L) - lastAccelTime;
				}
				lastAccelTime = event.timestamp / 1000000L;
				if (accelSamples < 5)
				{
					accelSamples++;
				}
				break;
				
			case Sensor.TYPE_MAGNETIC_FIELD:
				for (int i = 0; i < 3; i++)
				{
					magValues[i] = event.values[i];
				}
				
				if (lastMagTime != 0)
				{
					magInterval = (event.timestamp / 1000000L) - lastMagTime;
				}
				lastMagTime = event.timestamp / 1000000L;
				if (magSamples < 5)
				{
					magSamples++;
				}
				break;
				
			case Sensor.TYPE_GYROSCOPE:
				for (int i = 0; i < 3; i++)
				{
					gyroValues[i] = event.values[i];
				}
				
				if (lastGyroTime != 0)
				{
					gyroInterval = (event.timestamp / 1000000L) - lastGyroTime;
				}
				lastGyroTime = event.timestamp / 1000000L;
				if (gyroSamples < 5)
				{
					gyroSamples++;
				}
				break;
		}
		// A flat/upright change flagged in updateOrientation is delivered here, with whichever
		// sensor event comes next.
		if (notifyPending)
		{
			listener.onHorizontalChanged(horizontal);
			notifyPending = false;
		}
	}
	
}
