// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeContentAdView: a plain
// FrameLayout (see NativeAdView).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeContentAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops the view; the real class registers it as the ad's logo asset.
     */
    public void setLogoView(View view) {
    }
}
