/* Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: GifAdapter only names it as a field's type. */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
