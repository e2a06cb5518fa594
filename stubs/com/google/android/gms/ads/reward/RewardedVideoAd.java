// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: loads when it has an ad unit id; show() plays through and rewards at once.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = AdRequest.canLoad(adUnitId);
        if (loaded) listener.onRewardedVideoAdLoaded();
        else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Callbacks run synchronously inside show(); the SDK calls them as the video plays.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {}
    public void pause(Context context) {}

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
