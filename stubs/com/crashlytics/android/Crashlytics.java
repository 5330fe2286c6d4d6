package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service, which is not part of this project: log only writes
 * the message to the Android log.
 */
public final class Crashlytics {
    private Crashlytics() {
    }

    /**
     * In this stub only logcat gets the message, while the real Crashlytics.log keeps it for the
     * next crash report and not in logcat.
     */
    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
