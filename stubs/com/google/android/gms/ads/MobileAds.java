// Stand-in for the Google Mobile Ads SDK's MobileAds: hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on every call, unlike the SDK, which returns one shared instance.
        return new RewardedVideoAd();
    }
}
