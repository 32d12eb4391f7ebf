/*
 * Turns accelerometer readings into a screen orientation in 90-degree steps and reports changes on
 * the main thread, and also holds the last location passed to onLocationChanged and forwards it to
 * a callback. The constructor fetches the default accelerometer and registers this object as its
 * listener on a new thread, and release unregisters it. onSensorChanged low-pass filters every
 * sample, but only every third event classifies the orientation from the raw X and Y axes, adds
 * the display's default rotation and updates getScreenOrientation. The orientation callback fires
 * only when GLIOCaptureStoreManager exists with useOrientation set and the value differs from the
 * last one delivered.
 */
package com.privodex.zlegacy.glio.capture.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.privodex.GlobalFeature;
import com.privodex.app.AppThread;
import com.privodex.geometry.Orientation;

public class GLIOCaptureSensorManager implements SensorEventListener {

    private static final String TAG = "SensorManager";

    public interface OrientationCallback {
        public void sensorOrientationChanged(Orientation screenOrientation);
    }

    public interface LocationCallback {
        public void locationUpdated(Location location);
    }

    private static final long LOCATION_MIN_DISTANCE = 1000;
    private static final long LOCATION_MIN_TIME = 30000;

    /**
     * Weight of each new sample in the filter: filtered = 0.8 * old + 0.2 * new, so from 0 a
     * reading of 10 gives 2.
     */
    private static final float ACCELEROMETER_FILTERING_VALUE = 0.2f;
    /**
     * The counter is reset to 0 on a deciding event and then incremented, so events 1, 4, 7 and so
     * on decide the orientation.
     */
    private static final int ACCELEROMETER_ORIENTATION_COUNT = 3;
    private static final int RAD_TO_DEG = -57;

    private static GLIOCaptureSensorManager sharedInstance;

    // GPS Status
    private boolean locationGPSEnabled; // flag for GPS status
    private boolean locationNetworkEnabled; // flag for network status

    private Location location; // 위치 정보 저장 변수

    private Orientation screenOrientation = Orientation.DEGREE_NONE;
    /**
     * Last orientation handed to the callback, so the callback only hears about changes.
     */
    private Orientation callbackScreenOrientation = Orientation.DEGREE_NONE;

    private float sensorAxisX;
    private float sensorAxisY;
    private float sensorAxisZ;
    private float sensorFilteredAxisX;
    private float sensorFilteredAxisY;
    private float sensorFilteredAxisZ;

    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Static, so the event count carries over when releaseManager and newManager replace the
     * instance.
     */
    private static int accelerometerOrientationEventCount = 0;

    private OrientationCallback orientationCallback;
    private LocationCallback locationCallback;

    public static void newManager(Context context) {
        sharedInstance = new GLIOCaptureSensorManager(context);
    }

    public static GLIOCaptureSensorManager getManager() {
        return sharedInstance;
    }

    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public GLIOCaptureSensorManager(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Registration runs on a new thread at SENSOR_DELAY_NORMAL, so the constructor can return
        // before any events arrive.
        AppThread.runAsync(
                new Runnable() {
                    @Override
                    public void run() {
                        GLIOCaptureSensorManager.this.sensorManager.registerListener(GLIOCaptureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                },
                AppThread.Type.NEW
        );
    }

    public void setOrientationCallback(OrientationCallback orientationCallback) {
        this.orientationCallback = orientationCallback;
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    /**
     * Only the orientation callback is cleared; the location callback stays set.
     */
    public void release() {
        orientationCallback = null;

        sensorManager.unregisterListener(this);
    }

    public Orientation getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int orientation = this.screenOrientation.asIntDefault(0);

        sensorAxisX = event.values[0];
        sensorAxisY = event.values[1];
        sensorAxisZ = event.values[2];

        sensorFilteredAxisX = sensorFilteredAxisX * (1 - ACCELEROMETER_FILTERING_VALUE)
                + sensorAxisX * ACCELEROMETER_FILTERING_VALUE;
        sensorFilteredAxisY = sensorFilteredAxisY * (1 - ACCELEROMETER_FILTERING_VALUE)
                + sensorAxisY * ACCELEROMETER_FILTERING_VALUE;
        sensorFilteredAxisZ = sensorFilteredAxisZ * (1 - ACCELEROMETER_FILTERING_VALUE)
                + sensorAxisZ * ACCELEROMETER_FILTERING_VALUE;

        if ((accelerometerOrientationEventCount % ACCELEROMETER_ORIENTATION_COUNT) == 0) {

            // atan2 of Y against negated X, in radians: with X near 0 and Y at 9.8 it gives about
            // 1.57, read as 0 degrees, and with X at 9.8 and Y at 0 it gives pi, read as 270.
            double rotation = Math.atan2((double) sensorAxisY, (double) (-sensorAxisX));

            // Device held upright enough to tell the orientation from the X/Y axes
            if (Math.abs(sensorAxisZ) < 8.82) {
                // Boundaries at 0.75 and 2.25 radians are about 43 and 129 degrees; a value
                // exactly on one goes to the first branch listed, so 0.75 maps to 90, and these
                // four ranges cover every result of atan2.
                if (rotation >= -2.25 && rotation <= -0.75) {
                    orientation = 180;
                } else if (rotation >= -0.75 && rotation <= 0.75) {
                    orientation = 90;
                } else if (rotation >= 0.75 && rotation <= 2.25) {
                    orientation = 0;
                } else if (rotation <= -2.25 || rotation >= 2.25) {
                    orientation = 270;
                }
            } else {
                // When Z carries nearly all of gravity (magnitude 8.82 or more), X and Y cannot
                // give a direction and 0 is used.
                orientation = 0;
            }

            // Default Rotation 추가
            orientation += GlobalFeature.getDisplayDefaultRotation();

            // The sum is not wrapped modulo 360 here, so 270 with a default rotation of 90 passes
            // 360 to fromInt.
            if (screenOrientation.asInt() != orientation) {
                screenOrientation = Orientation.fromInt(orientation);
            }

            // screenOrientation above is updated even when this gate blocks the callback, so
            // getScreenOrientation still follows the device.
            if (GLIOCaptureStoreManager.getManager() != null && GLIOCaptureStoreManager.getManager().useOrientation) {
                if (orientationCallback != null) {
                    if (screenOrientation != callbackScreenOrientation) {
                        callbackScreenOrientation = screenOrientation;

                        // The callback runs on the main thread and any exception it throws is
                        // swallowed.
                        AppThread.runSyncOnMain(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            orientationCallback.sensorOrientationChanged(callbackScreenOrientation);
                                        } catch (Exception e) {}
                                    }
                                }
                        );
                    }
                }
            }

            accelerometerOrientationEventCount = 0;
        }

        accelerometerOrientationEventCount++;
    }

    public void initUpdatingLocation() {

    }

    public void startUpdatingLocation() {

    }

    public Location getLocation() {
        return location;
    }

    public void removeLocation() {
        location = null;
    }

    /**
     * Expects a non-null location, since it is logged with toString; the main-thread task reads
     * the field when it runs, not the argument.
     */
    public void onLocationChanged(Location location) {
        this.location = location;

        if (locationCallback != null) {
            AppThread.runSyncOnMain(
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

    public void onProviderDisabled(String s) {

    }

    public void onProviderEnabled(String s) {

    }

    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
}
