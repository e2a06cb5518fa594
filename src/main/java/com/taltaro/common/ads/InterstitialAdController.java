/*
 * Wraps one interstitial ad with a mediation extras bundle and tracks two flags: requesting
 * prevents overlapping loads, and interstitialReady reports a loaded ad that has not been shown.
 * The constructor starts the first request. Closing an ad starts the next request and posts a
 * house-ad refresh to the libGDX thread.
 */
package com.taltaro.common.ads;

import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltaro.common.activity.BillingGameActivity;
import com.vungle.mediation.VungleExtrasBuilder;
import com.vungle.mediation.VungleInterstitialAdapter;

public final class InterstitialAdController {
    private BillingGameActivity activity;
    private InterstitialAd interstitialAd;
    private String tag = "AdsController";
    AdAdapter adapter;
    /**
     * True only from onAdLoaded until the ad opens or a load fails.
     */
    boolean interstitialReady = false;
    /**
     * Set by requestAd and cleared when a load finishes or fails, or when an ad is shown, so
     * requestAd does not start a second load while one is pending.
     */
    boolean requesting = false;
    public InterstitialAdController(BillingGameActivity activity, AdAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        if (adapter == null)
            throw new IllegalStateException ("InterstitialAdsController AdAdapter is NULL.");
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(BillingGameActivity.interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as the current one closes, so one is ready for the
                // next showAd.
                requestAd();
                // Posted so the adapter refresh runs on the libGDX render thread rather than in
                // the ad callback.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshHouseAds ();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                requesting = false;
                interstitialReady = false;
                System.out.println ("InterstitialAdsController~onAdFailedToLoad~"+errorCode);
            }

            @Override
            public void onAdOpened() {
                interstitialReady = false;
            }

            @Override
            public void onAdLoaded() {
                interstitialReady = true;
                requesting = false;
                System.out.println ("InterstitialAdsController~onAdLoaded");
            }
        });
        requestAd();
    }

    /**
     * Runs on the UI thread. If no ad is loaded, it starts a request instead, so the call shows
     * nothing but prepares the next ad.
     */
    public void showAd()
    {
        Log.e(tag, "Loading AdMob");
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if(interstitialAd.isLoaded()){
                    System.out.println ("InterstitialAdsController~showAd");
                    interstitialAd.show();
                    requesting = false;
                }
                else {
                    requestAd();
                }
            }
        });
    }
    public boolean isAdReady() {
        return interstitialReady;
    }

    /**
     * Does nothing while an ad is loaded or a request is pending. Example: two calls before
     * onAdLoaded send only one request.
     */
    public void requestAd (){
        if (!interstitialAd.isLoaded() && !requesting){
            System.out.println ("InterstitialAdsController~requestNewInterstitial");
            requesting = true;
            interstitialReady = false;

            // The first of the two placement ids is marked as the one to play.
            String [] placementIds = {"INTERAD63363", "REWARDA71840"};
            Bundle extra = new VungleExtrasBuilder(placementIds)
                    .setPlayingPlacement(placementIds[0])
                    .build();

            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle (VungleInterstitialAdapter.class, extra)
                    .addTestDevice("771F4BC30CDFF471B673CC7315DCA148")
                    .build();
            interstitialAd.loadAd(request);
        }
    }
}
