/*
 * Declares no members; JavaNativeUtil passes an array of it alongside an upload clip.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

class MfccMatrix {
}
