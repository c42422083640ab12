// Stand-in for Google Mobile Ads com.google.android.gms.ads.VideoOptions.
package com.google.android.gms.ads;

/**
 * Keeps the muted flag with no getter, unlike the real class's getStartMuted; only toString reads
 * it.
 */
public final class VideoOptions {
    private final boolean mStartMuted;

    private VideoOptions(boolean startMuted) {
        mStartMuted = startMuted;
    }

    @Override
    public String toString() {
        return "VideoOptions{startMuted=" + mStartMuted + "}";
    }

    public static final class Builder {
        private boolean mStartMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            mStartMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(mStartMuted);
        }
    }
}
