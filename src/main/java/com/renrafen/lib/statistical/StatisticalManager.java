/*
 * An eager singleton that turns an event name and an optional string map into a Firebase Analytics
 * event. Each event is logged to logcat before it is sent.
 */
package com.renrafen.lib.statistical;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Sends the library's events to the app's analytics, with optional string parameters.
 */
public class StatisticalManager {
    private static final String TAG = "StatisticalManager";
    private static final StatisticalManager INSTANCE = new StatisticalManager();

    private StatisticalManager() {
    }

    public static StatisticalManager getInstance() {
        return INSTANCE;
    }

    public void sendDefaultEvent(Context context, String event) {
        // Sends the event with an empty parameter bundle.
        sendDefaultEvent(context, event, null);
    }

    public void sendDefaultEvent(Context context, String event, Map<String, String> values) {
        Bundle bundle = new Bundle();
        // A null map gives an empty bundle; otherwise each entry becomes one string parameter with
        // the same key.
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        Log.d(TAG, event + " " + bundle);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
