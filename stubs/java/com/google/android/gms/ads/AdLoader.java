// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdLoader (native app-install / content ads).
// Ads never load: loadAd only logs, so the loaded listeners are never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final String mAdUnitId;

    private AdLoader(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdLoader", "loadAd " + mAdUnitId + " " + request + ": no fill");
    }

    public static class Builder {
        private final String mAdUnitId;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        /**
         * This stub drops the listener and never delivers an ad, whereas the library calls it once
         * an app-install ad loads.
         */
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdUnitId);
        }
    }
}
