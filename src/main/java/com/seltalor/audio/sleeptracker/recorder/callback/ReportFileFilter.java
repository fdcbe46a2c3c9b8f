/*
 * Filename filter whose accept decision is handed to a numbered boolean dispatcher entry, together
 * with the filter itself, the directory and the name. It keeps the manager it was built with.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

import java.io.File;
import java.io.FilenameFilter;

class ReportFileFilter implements FilenameFilter {
    final SleepTrackerManager manager;
    ReportFileFilter(SleepTrackerManager manager){
        this.manager = manager;
    }
    @Override
    public boolean accept(File dir, String name) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15974, this, dir, name);
    }
}
