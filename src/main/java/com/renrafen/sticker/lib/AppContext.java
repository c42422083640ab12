package com.renrafen.sticker.lib;

import android.content.Context;

/**
 * The application context for the library's code that has none of its own. The application sets
 * it once in onCreate.
 */
public final class AppContext {
    private static Context sContext;

    private AppContext() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
