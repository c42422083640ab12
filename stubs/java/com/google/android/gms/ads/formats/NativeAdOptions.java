// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAdOptions.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Keeps the options without the real class's getters (getAdChoicesPlacement,
 * shouldRequestMultipleImages, getVideoOptions), so only toString reads them here.
 */
public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private final int mAdChoicesPlacement;
    private final boolean mRequestMultipleImages;
    private final VideoOptions mVideoOptions;

    private NativeAdOptions(Builder builder) {
        mAdChoicesPlacement = builder.mAdChoicesPlacement;
        mRequestMultipleImages = builder.mRequestMultipleImages;
        mVideoOptions = builder.mVideoOptions;
    }

    @Override
    public String toString() {
        return "NativeAdOptions{adChoices=" + mAdChoicesPlacement + ", multipleImages=" + mRequestMultipleImages
                + ", video=" + mVideoOptions + "}";
    }

    public static final class Builder {
        private int mAdChoicesPlacement = ADCHOICES_TOP_RIGHT;
        private boolean mRequestMultipleImages;
        private VideoOptions mVideoOptions;

        public Builder setAdChoicesPlacement(int placement) {
            mAdChoicesPlacement = placement;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            mRequestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
