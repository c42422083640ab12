package com.lorvidor.android.keyboard.listener;

/**
 * Store pages that show subscription entries and ads.
 */
public interface OnSubscribeListener {
    void hideSubs();

    void removeAdsForVip();
}
