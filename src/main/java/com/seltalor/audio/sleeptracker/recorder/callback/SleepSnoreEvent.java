package com.seltalor.audio.sleeptracker.recorder.callback;

class SleepSnoreEvent {
    SleepSnoreEvent() {
    }
}
