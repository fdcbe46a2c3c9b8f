package com.seltalor.audio.sleeptracker.recorder.callback;

/**
 * Has no fields; it is only the element type of the array passed to sleepTrackerDetectedNoise.
 */
class SleepNoiseEvent {
    SleepNoiseEvent() {
    }
}
