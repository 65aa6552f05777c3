// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics), which no registry here serves.
// logException writes the error to the log instead of a crash-report server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
