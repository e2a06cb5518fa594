// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads when it has an ad unit id; show() opens and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        loaded = AdRequest.canLoad(adUnitId);
        if (loaded) listener.onAdLoaded();
        else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The SDK calls onAdClosed only when the user dismisses the ad.
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
