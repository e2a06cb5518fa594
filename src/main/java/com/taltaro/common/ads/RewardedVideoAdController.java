/*
 * Drives the Mobile Ads SDK's rewarded video instance for one activity, adding a Vungle mediation
 * extras bundle to every request. The constructor registers itself as the listener and starts the
 * first load; showAd plays a ready video behind a loading dialog or else requests one, and the
 * close callback hides the dialog and loads the next video. The reward and close callbacks post
 * banner visibility changes to the libGDX thread through the adapter, while resume, pause and
 * destroy pass the activity lifecycle on to the SDK.
 */
package com.taltaro.common.ads;

import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltaro.common.activity.BillingGameActivity;
import com.taltaro.common.ui.LoadingDialog;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleExtrasBuilder;

/**
 *
 * Rewarded Videos
 */
public final class RewardedVideoAdController implements RewardedVideoAdListener {
    AdAdapter adapter;

    private RewardedVideoAd rewardedAd;
    /**
     * adLoaded turns true in onRewardedVideoAdLoaded and false when loadAd starts a request;
     * adLoading blocks duplicate requests until a load or failure callback arrives.
     */
    private boolean adLoaded = false;
    private boolean adLoading = false;

    private BillingGameActivity activity;
    /**
     * Shown just before a video plays and hidden when it closes.
     */
    LoadingDialog loadingDialog;

    public RewardedVideoAdController(BillingGameActivity activity, AdAdapter adapter)
    {
        this.activity = activity;
        this.adapter = adapter;
        if(null == adapter){
            throw new IllegalStateException("RewardedVideoAdController AdAdapter is NULL.");
        }

        loadingDialog = new LoadingDialog(activity, "loading...");

        // Use an activity context to get the rewarded video instance.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
        // The listener is registered before the first loadAd so that no load callback can be
        // missed.
        rewardedAd.setRewardedVideoAdListener(this);
        loadAd();
    }

    public boolean isAdLoaded(){
        return adLoaded;
    }

    public void showAd()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The SDK's own isLoaded check decides here, not the adLoaded flag, which stays
                // true until the next loadAd starts a request.
                if (rewardedAd.isLoaded()) {
                    loadingDialog.showLoading();
                    rewardedAd.show();
                    adLoading = false;
                    // the next video is loaded by onRewardedVideoAdClosed
                } else {
                    loadAd();
                    Log.d("RewardedVideoAd", "No rewarded videoAd now.");
                }
            }
        });

    }

    public void loadAd(){
        // A request starts only when no video is ready and none is in flight, so showAd's else
        // branch and the close callback never start duplicate requests.
        if (!rewardedAd.isLoaded() && !adLoading){
            System.out.println("Gads:loadRewardedVideoAd a new");
            adLoading = true;
            adLoaded  = false;

            // Both placements go into the extras, and the second one is marked as the placement to
            // play.
            String[] placements = {"VUNGLE_PLACEMENT_ID_1", "VUNGLE_PLACEMENT_ID_2"};
            final Bundle extras =
                    new VungleExtrasBuilder(placements)
                            .setPlayingPlacement(placements[1])
                            .build();

            AdRequest request = new AdRequest.Builder()
                    // Vungle placement extras for the mediated request
                    .addNetworkExtrasBundle(VungleAdapter.class, extras)
                    .addTestDevice("8C58854008300083BE05570792893D43")
                    .build();

            rewardedAd.loadAd(BillingGameActivity.videoAdUnitId, request);
        }
    }

    public void destroy() {
        rewardedAd.destroy(activity);
    }

    public void resume(){
        rewardedAd.resume(activity);
    }

    public void pause(){
        rewardedAd.pause(activity);
    }

    /**
     * 广告加载完成
     * */
    @Override
    public void onRewardedVideoAdLoaded() {
        adLoading  = false;
        adLoaded   = true;
        System.out.println("onRewardedVideoAdLoaded");
    }

    /**
     * 广告打开.
     * */
    @Override
    public void onRewardedVideoAdOpened() {
    }

    /**
     * 播放视频
     * */
    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * 广告关闭
     * */
    @Override
    public void onRewardedVideoAdClosed() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // On close the banner is hidden through the adapter on the libGDX thread, while
                // the dialog and the next load are handled on the UI thread.
                adapter.setBannerVisible(false);
            }
        });
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                loadingDialog.hideLoading();
                loadAd();
            }
        });
    }

    /**
     * 用户获得奖励
     * */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // On reward the banner is made visible again on the libGDX thread.
                adapter.setBannerVisible(true);
            }
        });
    }

    /**
     * 用户离开此应用
     * */
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * 广告加载失败
     * */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Only adLoading is cleared, so a later loadAd, including the one in showAd's else branch,
        // can retry.
        adLoading = false;
        System.out.println("onRewardedVideoAdFailedToLoad" + errorCode);
    }
}
