/*
 * Wraps one public list of SnoreStruct. The constructor creates the list empty, and because the
 * field is not final it can be replaced.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.seltalor.audio.sleeptracker.SnoreStruct;

import java.util.ArrayList;

class SnoreArrayList {
    public ArrayList<SnoreStruct> arrayList = null;

    public SnoreArrayList() {
        arrayList = new ArrayList<SnoreStruct>();
    }
}
