package com.renrafen.lib.gpmanager;

import android.content.Context;

import com.renrafen.sticker.lib.utils.AppUtils;

/**
 * Sends the user to an app's store page, with this app's package and the calling screen as the
 * referrer.
 */
public class DownloadAppManager {
    private static final DownloadAppManager INSTANCE = new DownloadAppManager();

    private DownloadAppManager() {
    }

    public static DownloadAppManager getInstance() {
        return INSTANCE;
    }

    public void downloadApp(Context context, String packageName, String source) {
        AppUtils.openAppInGooglePlay(context, packageName, context.getPackageName(), source);
    }
}
