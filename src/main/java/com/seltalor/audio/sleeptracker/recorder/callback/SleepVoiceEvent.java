/*
 * Declares an empty class with no fields or methods.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

class SleepVoiceEvent {
}
