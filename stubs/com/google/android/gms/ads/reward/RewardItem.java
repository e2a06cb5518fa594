// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward handed to onRewarded (callers read nothing from it).
package com.google.android.gms.ads.reward;

/**
 * Has no type or amount, unlike the SDK's RewardItem.
 */
public final class RewardItem {
}
