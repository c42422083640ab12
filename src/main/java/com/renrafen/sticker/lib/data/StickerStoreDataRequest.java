package com.renrafen.sticker.lib.data;

import android.app.Activity;

/**
 * Address of one page of the sticker app store. The page index counts from 1 and the first-page
 * call passes 0, which means page 1 as well; the store numbers its pages from 0.
 */
public class StickerStoreDataRequest {
    private static final String STORE_HOST = "http://store.stickerhost.example/";

    public static String getStickerStoreUrl(Activity activity, int page) {
        return STORE_HOST + "store/apps?pkg=" + activity.getPackageName() + "&page=" + (Math.max(page, 1) - 1);
    }
}
