/*
 * Android entry point that fills the inherited activity settings in initGame and answers the
 * game's Platform calls and the ad controllers' AdAdapter calls. Several calls hand a callback
 * over and hold it until an activity event comes back: setCallback waits for refreshHouseAds,
 * checkFlag waits for setBannerVisible, and fetchValue waits for onProductPurchased. The house-ad
 * calls share houseType, so whichever list was asked for last (banner or native) decides which
 * kind pickHouseAdPath picks and getHouseAdFile resolves.
 */
package com.taltaro.marble.legend;

import android.content.res.Configuration;
import android.util.Log;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.Platform;
import com.mivinia.common.adimage.AdImageLoader;
import com.mivinia.common.adimage.AdLoader2;
import com.mivinia.common.adimage.AdType;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.callback.ValueCallback;
import com.taltaro.common.activity.BillingGameActivity;
import com.taltaro.common.ads.AdAdapter;
import com.taltaro.marble.legend.menu.SplashScreen;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Android start: runs MarbleGame in the billing activity and joins the game's platform calls and
 * the ad controllers' house-ad calls to the activity's ads, billing, store and sign-in.
 */
public final class AndroidLauncher extends BillingGameActivity implements Platform, AdAdapter {
    private static final String TAG = "AndroidLauncher";
    /**
     * Request code that every purchase flow started by fetchValue is launched with.
     */
    private static final int RC_PURCHASE = 10001;

    /**
     * Set by checkFlag only when a rewarded video is ready; the first setBannerVisible call
     * answers it and then clears it.
     */
    private ValueCallback<Boolean> rewardCallback;
    /**
     * Set only while an interstitial is being shown; refreshHouseAds runs it once and clears it.
     */
    private Callback fullAdCallback;
    /**
     * Keyed by product id. Asking twice for the same id keeps only the later callback, and an
     * entry stays until that product is reported as purchased.
     */
    private final Map<String, ValueCallback<String>> purchaseCallbacks = new HashMap<>();
    /** The house-ad kind last asked for: the banner asks getHouseAdList, the native box getHouseAdUrls. */
    private AdType houseType = AdType.bannerAd;

    @Override
    public void initGame() {
        // The game acts as the activity's game listener and also runs tickBanner as one of its
        // updatables.
        MarbleGame game = new MarbleGame(this);
        game.addUpdatable(this::tickBanner);
        gameListener = game;
        config = new AndroidApplicationConfiguration();
        adapter = this;
        bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
        interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
        nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";
        videoAdUnitId = "ca-app-pub-3940256099942544/5224354917";
        orientation = Configuration.ORIENTATION_LANDSCAPE;
        storeUrl = "market://details?id=" + getPackageName();
        productIds = new String[] {"jml_buyitem099", "jml_buyitem199", "jml_buyitem499", "jml_buyitem999"};
    }

    @Override
    public Screen getStartScreen() {
        return new SplashScreen();
    }

    @Override
    public boolean isReady() {
        return isInterstitialReady();
    }

    /** The interstitial's close runs the callback through refreshHouseAds; without one it runs now. */
    @Override
    public void setCallback(Callback callback) {
        // If no interstitial is ready, a non-null callback runs at once, so the caller goes on
        // without waiting.
        if (isInterstitialReady()) {
            fullAdCallback = callback;
            showInterstitial();
        } else if (callback != null) {
            callback.call();
        }
    }

    /** Plays the rewarded video; with none loaded the answer is false at once (and a load starts). */
    @Override
    public void checkFlag(ValueCallback<Boolean> callback) {
        // When no video is ready, false is delivered before showRewardedVideo is called, and
        // rewardCallback keeps whatever value it had.
        if (isRewardedVideoReady()) rewardCallback = callback;
        else callback.call(false);
        showRewardedVideo();
    }

    /** The callback runs only when paid, through onProductPurchased. */
    @Override
    public void fetchValue(final String key, ValueCallback<String> callback) {
        // The callback is stored before the flow starts, so onProductPurchased can find it by the
        // same key; the flow itself is started through runOnUiThread.
        purchaseCallbacks.put(key, callback);
        runOnUiThread(() -> billingHelper.launchPurchaseFlow(this, key, RC_PURCHASE, onPurchaseFinished));
    }

    @Override
    public void onProductPurchased(final String productId) {
        // remove() means each stored callback fires at most once. A purchase that no callback is
        // waiting for is ignored. postRunnable delivers the id on the libGDX application thread.
        final ValueCallback<String> callback = purchaseCallbacks.remove(productId);
        if (callback != null) Gdx.app.postRunnable(() -> callback.call(productId));
    }

    @Override
    public boolean isOnline() {
        return isNetworkAvailable();
    }

    @Override
    public void rateApp() {
        // This only hides the native ad.
        hideNativeAd();
    }

    @Override
    public void showAd() {
        showNativeAd();
    }

    @Override
    public void showMenu() {
        openStoreUrl();
    }

    @Override
    public boolean isRewardReady() {
        return isRewardedVideoReady();
    }

    @Override
    public void clearFlag(String key) {
        // Opens the store page for the given key.
        openStorePage(key);
    }

    @Override
    public void syncProgress() {
        // Does nothing when there is no sign-in client.
        if (googleClient != null) googleClient.connect();
    }

    @Override
    public void onSignedIn() {
        Log.d(TAG, "signed in");
    }

    @Override
    public void logEvent(String id) {
        MobclickAgent.onEvent(this, id);
    }

    /** House ads skip this app itself. */
    @Override
    public Map<String, Boolean> getFlags() {
        // A one-entry map: this app's package name mapped to true.
        return Collections.singletonMap(getPackageName(), true);
    }

    @Override
    public RelativeLayout.LayoutParams getHouseLayoutParams() {
        float dp = getResources().getDisplayMetrics().density;
        // The size is given in dp and converted to pixels; at density 2 the box is 560×500 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (280 * dp), (int) (250 * dp));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    public RelativeLayout.LayoutParams getBannerLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    @Override
    public String[] getHouseAdList() {
        // Switches houseType to banner, so the next pick and file lookup use the banner list.
        houseType = AdType.bannerAd;
        return AdLoader2.bannerAds;
    }

    @Override
    public String[] getHouseAdUrls() {
        houseType = AdType.nativeAd;
        String[] ids = AdLoader2.nativeAds;
        if (ids == null) return null;
        String[] urls = new String[ids.length];
        for (int i = 0; i < ids.length; i++) urls[i] = "market://details?id=" + ids[i];
        return urls;
    }

    @Override
    public String getHouseAdsStatus(boolean showLog) {
        String status = "banner " + Arrays.toString(AdLoader2.bannerAds)
                + ", native " + Arrays.toString(AdLoader2.nativeAds);
        if (showLog) Log.d(TAG, status);
        return status;
    }

    @Override
    public String pickHouseAdPath(boolean showLog) {
        // The pick comes from whichever kind was asked for last, through getHouseAdList or
        // getHouseAdUrls.
        String id = houseType == AdType.nativeAd
                ? AdImageLoader.getNextNativeAd(true) : AdImageLoader.getNextBannerAd(true);
        if (showLog) Log.d(TAG, houseType + " house ad " + id);
        return id;
    }

    @Override
    public String getHouseAdFile(String filePath) {
        return AdImageLoader.getCachePath(filePath, houseType);
    }

    /** Reports the click; the controller itself opens the store page. */
    @Override
    public void recordClick(String packageNamePath, String place) {
        // A path counts as a banner only if it appears in the banner list. Anything else,
        // including every path when that list is null, is reported as native.
        boolean banner = AdLoader2.bannerAds != null && Arrays.asList(AdLoader2.bannerAds).contains(packageNamePath);
        AdImageLoader.reportAdEvent(packageNamePath, banner ? AdType.bannerAd : AdType.nativeAd, place);
    }

    /** The interstitial has closed: the full ad the game waits on is over. */
    @Override
    public void refreshHouseAds() {
        // The field is cleared before the call, so a callback that sets up a new interstitial
        // through setCallback keeps its new value.
        Callback callback = fullAdCallback;
        fullAdCallback = null;
        if (callback != null) callback.call();
    }

    @Override
    public String getAdValue(String key) {
        // Read from the game's preferences; a missing key gives the empty string.
        return MarbleGame.instance.getPreferences().getString(key, "");
    }

    @Override
    public void setAdValue(String key, String value) {
        // Flushed on every call, so each value is written straight away.
        MarbleGame.instance.getPreferences().putString(key, value).flush();
    }

    /**
     * Told true when the rewarded video rewards and false when it closes; the first answer goes
     * to checkFlag's callback.
     */
    @Override
    public void setBannerVisible(boolean visible) {
        if (rewardCallback != null) rewardCallback.call(visible);
        // Cleared after any answer, so the later false sent when the video closes does not reach
        // the same callback again.
        rewardCallback = null;
        if (visible) showBanner();
        else hideBanner();
    }
}
