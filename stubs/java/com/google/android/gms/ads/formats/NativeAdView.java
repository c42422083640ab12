// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAdView: a plain FrameLayout
// that remembers which child shows which ad asset, and the ad bound to it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
    private final Map<String, View> mAssetViews = new HashMap<>();
    private NativeAd mNativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setAssetView(String asset, View view) {
        mAssetViews.put(asset, view);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("call_to_action", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public void setMediaView(MediaView view) {
        setAssetView("media", view);
    }

    public void setNativeAd(NativeAd ad) {
        mNativeAd = ad;
    }
}
