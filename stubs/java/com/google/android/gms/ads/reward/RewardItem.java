// Stand-in for Google Mobile Ads com.google.android.gms.ads.reward.RewardItem: the reward of a watched
// rewarded video. Ads never load here, so none is ever handed out.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
