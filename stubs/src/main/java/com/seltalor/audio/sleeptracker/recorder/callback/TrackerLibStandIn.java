package com.seltalor.audio.sleeptracker.recorder.callback;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the sleep SDK's native library tracker-lib, which can't be had. Robolectric installs it
 * (robolectric.properties) as the shadow of JavaNativeUtil, so that class loads without the library; its
 * native methods answer nothing (null, false, 0). The app never calls them itself, and the protect library's
 * stand-in (com.baidu.protect.sdk.ProtectLibraryStandIn) doesn't either: it analyses no audio.
 */
@Implements(className = "com.seltalor.audio.sleeptracker.recorder.callback.JavaNativeUtil")
public class TrackerLibStandIn {
}
