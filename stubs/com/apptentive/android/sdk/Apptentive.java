// Stand-in for com.apptentive.android.sdk.Apptentive (the Apptentive in-app feedback SDK), which no registry here
// serves. engage only logs the event; no interaction is ever shown.
package com.apptentive.android.sdk;

import android.content.Context;
import android.util.Log;

public class Apptentive {
    private Apptentive() {
    }

    /** Returns whether an interaction was shown for the event: never. */
    public static boolean engage(Context context, String event) {
        Log.d("Apptentive", "engage " + event);
        return false;
    }
}
