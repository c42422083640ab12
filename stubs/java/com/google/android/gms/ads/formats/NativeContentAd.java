// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeContentAd (never loaded).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    public abstract Image getLogo();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
