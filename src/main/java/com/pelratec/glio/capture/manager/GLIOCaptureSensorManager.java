/*
 * Listens to the accelerometer and turns its readings into a screen orientation, reporting changes
 * through an optional callback on the main thread; it also stores the last location passed to
 * onLocationChanged and relays it through a second callback. The singleton is made with
 * newManager, whose constructor registers the listener on a new thread, and undone with
 * releaseManager, which unregisters it. Orientation is recomputed only every third sensor event
 * from the raw x, y and z values, and the callback fires only when the store manager's
 * useOrientation flag is on and the orientation differs from the last one reported.
 */
package com.pelratec.glio.capture.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.privodex.GlobalFeature;
import com.privodex.geometry.Orientation;
import com.privodex.app.AppThread;

public class GLIOCaptureSensorManager implements SensorEventListener {

    // Singleton
    private static GLIOCaptureSensorManager sharedInstance = null;

    public static void newManager(Context context) {
        sharedInstance = new GLIOCaptureSensorManager(context);
    }

    public static GLIOCaptureSensorManager getManager() {
        return sharedInstance;
    }

    /**
     * Needs a live instance; the listener is unregistered before the shared reference is cleared.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    private static final String TAG = "SensorManager";

    public interface OrientationCallback {
        abstract void sensorOrientationChanged(Orientation screenOrientation);
    }

    public interface LocationCallback {
        abstract void locationUpdated(Location location);
    }

    // Orientation
    private static int accelerometerOrientationEventCount = 0;
    private static final int ACCELEROMETER_ORIENTATION_COUNT = 3;
    private static final int RAD_TO_DEG = (int) (-180 / Math.PI);

    private SensorManager sensorManager;
    private android.hardware.Sensor sensor;

    private OrientationCallback orientationCallback;

    private float sensorFilteredAxisX;
    private float sensorFilteredAxisY;
    private float sensorFilteredAxisZ;
    private float sensorAxisX;
    private float sensorAxisY;
    private float sensorAxisZ;

    private Orientation screenOrientation = Orientation.DEGREE_NONE;
    /**
     * Last orientation handed to the callback, kept apart from screenOrientation so the callback
     * fires only on a change.
     */
    private Orientation callbackScreenOrientation = Orientation.DEGREE_NONE;

    private final static float ACCELEROMETER_FILTERING_VALUE = 0.2f;

    // Construct / Release
    public GLIOCaptureSensorManager(Context context) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);

        // 센서 등록은 새 스레드에서 비동기로 한다.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                sensorManager.registerListener(GLIOCaptureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }, AppThread.Type.NEW);

    }

    public void setOrientationCallback(OrientationCallback orientationCallback) {
        this.orientationCallback = orientationCallback;
    }

    private LocationCallback locationCallback;

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void release() {
        // Only the orientation callback is dropped; locationCallback stays set.
        orientationCallback = null;
        sensorManager.unregisterListener(this);
    }


    // Orientation functions --------------------------------------------------------------------------------------------------------------------

    public Orientation getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int orientationDegree = screenOrientation.asIntDefault(0);

        sensorAxisX = event.values[0];
        sensorAxisY = event.values[1];
        sensorAxisZ = event.values[2];

        sensorFilteredAxisX = sensorFilteredAxisX * (1.0f - ACCELEROMETER_FILTERING_VALUE) + sensorAxisX * ACCELEROMETER_FILTERING_VALUE;
        sensorFilteredAxisY = sensorFilteredAxisY * (1.0f - ACCELEROMETER_FILTERING_VALUE) + sensorAxisY * ACCELEROMETER_FILTERING_VALUE;
        sensorFilteredAxisZ = sensorFilteredAxisZ * (1.0f - ACCELEROMETER_FILTERING_VALUE) + sensorAxisZ * ACCELEROMETER_FILTERING_VALUE;

        // Orientation is evaluated once every ACCELEROMETER_ORIENTATION_COUNT events.
        if (accelerometerOrientationEventCount % ACCELEROMETER_ORIENTATION_COUNT == 0) {

            // atan2 of y against negated x gives the tilt in radians: upright with y near 9.8 and
            // x near 0 gives about 1.57, which maps to 0; x at 9.8 with y at 0 gives about 3.14,
            // which maps to 270; x at -9.8 gives 0, which maps to 90.
            double atanValue = Math.atan2(sensorAxisY, -sensorAxisX);

            // z-axis filtering.
            if (Math.abs(sensorAxisZ) < 8.82) {

                // The ranges share their end points and the first matching test wins, so exactly
                // -0.75 gives 180 and exactly 0.75 gives 90.
                if (atanValue >= -2.25 && atanValue <= -0.75) orientationDegree = 180; // -> Bottom orientation
                else if (atanValue >= -0.75 && atanValue <= 0.75) orientationDegree = 90; // -> Left orientation
                else if (atanValue >= 0.75 && atanValue <= 2.25) orientationDegree = 0; // -> Top orientation
                else if (atanValue <= -2.25 || atanValue >= 2.25) orientationDegree = 270; // -> Right orientation

            } else {

                // When the absolute z reading is 8.82 or more, the angle is not used and the
                // orientation falls back to 0.
                orientationDegree = 0;

            }

            // The sum is not reduced modulo 360 here, so 270 plus a default rotation of 90 is
            // passed on as 360.
            orientationDegree += GlobalFeature.getDisplayDefaultRotation();

            if (screenOrientation.asInt() != orientationDegree)
                screenOrientation = Orientation.fromInt(orientationDegree);

			/*
			 *  Orientation Callback -----------------------------------------------------------------------------------
			 */
            if (GLIOCaptureStoreManager.getManager() != null && GLIOCaptureStoreManager.getManager().useOrientation) {
                if (orientationCallback != null) {

                    // 바뀐 orientation을 이전것과 비교한다.
                    if (screenOrientation != callbackScreenOrientation) {

                        callbackScreenOrientation = screenOrientation;

                        // The posted runnable reads callbackScreenOrientation when it runs, not
                        // when it was posted.
                        AppThread.runSyncOnMain(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    orientationCallback.sensorOrientationChanged(callbackScreenOrientation);
                                } catch (Exception e) {
                                    // Exceptions from the callback are ignored.
                                }

                            }
                        });

                    }

                }
            }

            // With the reset here and the increment below, the first event sees a count of 0, so
            // the first, fourth, seventh and later every third event are evaluated.
            accelerometerOrientationEventCount = 0;

        }

        accelerometerOrientationEventCount++;

    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
    }


    // Location functions ------------------------------------------------------------------------------------------------------------------------

    // The minimum distance to change Updates in meters
    private static final long LOCATION_MIN_DISTANCE = 1000;
    // The minimum time between updates in milliseconds
    private static final long LOCATION_MIN_TIME = 30000;
    // Flag for GPS status
    private boolean locationGPSEnabled = false;
    // Flag for network status
    private boolean locationNetworkEnabled = false;
    // Flag for lat/long
    private Location location;

    public Location getLocation() {
        return location;
    }

    /**
     * getLocation returns null after this until onLocationChanged is called again.
     */
    public void removeLocation() {
        location = null;
    }

    public void startUpdatingLocation() {
    }

    public void initUpdatingLocation() {
    }

    /**
     * The field is stored first, so the callback posted to the main thread reads it as it stands
     * when it runs; location must not be null, since it is logged after being stored.
     */
    public void onLocationChanged(final Location location) {

        this.location = location;

        if (locationCallback != null) {

			AppThread.runSyncOnMain (
				new Runnable() {
					@Override
					public void run() {
						locationCallback.locationUpdated(GLIOCaptureSensorManager.this.location);
					}
				}
			);

        }

        Log.i(TAG, location.toString());

    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
