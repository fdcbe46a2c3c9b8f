/*
 * One three-axis sample with its timestamp; the constructor takes x, y, z before ts, although ts
 * is declared first.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

class SensorEvent {
    public double ts = 0.0d;
    public double x = 0.0d;
    public double y = 0.0d;
    public double z = 0.0d;

    public SensorEvent(double _x, double _y, double _z, double _ts) {
        this.x = _x;
        this.y = _y;
        this.z = _z;
        this.ts = _ts;
    }
}
