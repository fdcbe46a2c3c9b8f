/*
 * Holds fixed relative path pieces for snore clips, OSAHS clips, record backups and temporary
 * reports, plus one static audio root path. The static getters and the setter each pass their
 * arguments to the imported dispatcher class under a fixed integer key, and the getters return the
 * result cast to String or boolean. The only mutable state is the non-final static audioRootPath.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class FileConstants {
    private static final String SUFFIX_OSAHS_CLIP_PATH = "audioClips/osahsClips/";
    private static final String SUFFIX_RECORD_BACKUP_PATH = "recordBackup/";
    private static final String SUFFIX_SNORE_CLIP_PATH = "audioClips/snoreClips/";
    /**
     * Unlike the three directory suffixes above, this one ends in an underscore rather than a
     * slash, and getTempReportPath is the only getter that takes an argument, an int report id.
     */
    private static final String SUFFIX_TEMP_REPORT_PATH = "temp_report_";
    /**
     * As a static String with no initialiser it reads null until something assigns it, and one
     * value is shared by every caller in the process.
     */
    private static String audioRootPath;

    FileConstants() {
    }

    public static String getAudioRootPath() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15906, null, null);
    }

    public static String getOsahsClipPath() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15905, null, null);
    }

    public static String getRecordBackupPath() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15908, null, null);
    }

    public static String getSnoreClipPath() {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15907, null, null);
    }

    public static String getTempReportPath(int rptID) {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15934, null, rptID);
    }

    public static boolean isTempReportPath(String path) {
        return A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.Z(-15933, null, path);
    }

    public static void setAudioRootPath(String path) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15936, null, path);
    }
}
