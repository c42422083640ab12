// Stand-in for Google Mobile Ads com.google.android.gms.ads.VideoController: the video part of a loaded
// native ad. Ads never load here, so no instance exists.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean hasVideoContent();
}
