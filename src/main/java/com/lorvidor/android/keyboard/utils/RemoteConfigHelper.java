/*
 * Treats a user as new while at most three days, 259,200,000 ms, have passed since the stored
 * first application create time.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;

public class RemoteConfigHelper {
    public static boolean isNewUser(Context context, String key) {
        long curTime = System.currentTimeMillis();
        long firstInstallTime = SharedPrefsUtil.getFirstApplicationCreateTime(context);
        return curTime - firstInstallTime <= (1000 * 3600 * 24 * 3); // 3 days
    }
}
