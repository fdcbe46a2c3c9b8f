/*
 * Static helpers that read a file at a path into a String and write a String to a path, each
 * handing its arguments to the imported dispatcher under a fixed key.
 */
package com.seltalor.audio.sleeptracker.recorder.callback;

import com.baidu.protect.sdk.A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791;

class FileUtils {
    FileUtils() {
    }

    public static String readFile(String path) {
        return (String) A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.L(-15935, null, path);
    }

    public static void writeFile(String path, String content) {
        A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791.V(-15930, null, path, content);
    }
}
