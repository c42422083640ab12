// Stand-in for Fabric Crashlytics com.crashlytics.android.Crashlytics (not served by any registry):
// reported exceptions are only written to the log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
