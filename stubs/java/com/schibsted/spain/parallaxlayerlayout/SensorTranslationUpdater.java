// Stand-in for the ParallaxLayerLayout library (com.schibsted.spain), which is not served here:
// reads the device's tilt from the accelerometer while registered and hands it to the
// ParallaxLayerLayout it was given to.
package com.schibsted.spain.parallaxlayerlayout;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorTranslationUpdater implements SensorEventListener {
    private final SensorManager sensorManager;
    private ParallaxLayerLayout parallax;
    // The reading at registration: the way the user holds the device shows the layers unshifted.
    private float[] rest;

    public SensorTranslationUpdater(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    void subscribe(ParallaxLayerLayout parallax) {
        this.parallax = parallax;
    }

    /**
     * A device with no accelerometer gives no tilt, and the layers stay where they are.
     */
    public void registerSensorManager() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        rest = null;
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterSensorManager() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (rest == null) {
            rest = event.values.clone();
        }
        // The change of gravity along the screen's x and y axes since registration, as a share of
        // full gravity.
        float x = Math.max(-1, Math.min(1, (rest[0] - event.values[0]) / SensorManager.GRAVITY_EARTH));
        float y = Math.max(-1, Math.min(1, (event.values[1] - rest[1]) / SensorManager.GRAVITY_EARTH));
        parallax.updateTranslations(x, y);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
