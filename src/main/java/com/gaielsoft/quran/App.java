/*
 * Process-wide flag, false at start and changed only by the two static setters; PlayerService
 * reads it before each progress report.
 */
package com.gaielsoft.quran;

import android.app.Application;

public class App extends Application {
    /**
     * True while the player screen is in front. The service sends progress reports only then.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
