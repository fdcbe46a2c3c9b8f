/*
 * Sensor listener bound to one SleepTrackerManager. Both sensor callbacks pass the listener and
 * the event data to numbered void dispatcher entries, so no sensor logic lives in this Java code.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class SleepSensorListener implements SensorEventListener {
    final SleepTrackerManager manager;
    SleepSensorListener(SleepTrackerManager manager){
        this.manager = manager;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15979, this, event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes go to their own key, -15980, which is separate from the -15979 key used
        // for sensor events.
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15980, this, sensor, accuracy);
    }
}
