/* Stand-in for Firebase Analytics, which no registry here serves: see README. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs each event and its parameters. */
public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        // Only logs locally; Firebase Analytics uploads events.
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
