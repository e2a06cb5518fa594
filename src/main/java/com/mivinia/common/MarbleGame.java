/*
 * Root libGDX game that keeps one static handle to itself, loads the "setting" preferences and ad
 * configuration, then shows the start screen that the Platform supplies. Most other methods
 * forward to the Platform for ads, analytics, flags, remote values and menu navigation. Ad
 * requests, rewarded ads and interstitials are skipped when the stored "isBuyer" preference is
 * true. After the active screen renders each frame, every registered ProgressListener receives the
 * frame delta. The constructor must run before create(), because create() reads the platform that
 * the constructor stores.
 */
package com.mivinia.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.adimage.AdLoader2;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.callback.ValueCallback;
import com.mivinia.common.listener.ProgressListener;

public final class MarbleGame extends Game {
    /**
     * Assigned in the constructor, so it refers to the most recently constructed game.
     */
    public static MarbleGame instance = null;
    private Preferences preferences;
    private Array<ProgressListener> updatables = new Array<>();
    private Platform platform;

    public MarbleGame(Platform platform) {
        instance = this;
        this.platform = platform;
    }

    @Override
    public final void create() {
        preferences = Gdx.app.getPreferences("setting");
        // Defaults are loaded first, then the server copy is requested.
        AdLoader2.loadDefaultConfig();
        AdLoader2.loadConfigFromServer();
        setScreen(platform.getStartScreen());
        AudioManager.getInstance();
    }

    /**
     * Loads lazily so callers that run before create() still get the "setting" store.
     */
    public final Preferences getPreferences() {
        if (preferences == null)
            preferences = Gdx.app.getPreferences("setting");
        return preferences;
    }

    public final Platform getPlatform() {
        return this.platform;
    }

    /**
     * A missing key reads as false, so ads stay enabled until a purchase is recorded.
     */
    public final boolean isBuyer() {
        return preferences.getBoolean("isBuyer", false);
    }

    public final void returnToMenu() {
        goToMenu();
    }

    public final boolean isLoggedIn() {
        return platform.isReady();
    }

    /**
     * Buyers never have their callback registered with the platform.
     */
    public final void requestAd(String adPoint, Callback callback) {
        if (!isBuyer())
            platform.setCallback(callback);
    }

    public final void logEvent(String event) {
        platform.logEvent(event);
    }

    public final boolean isRewardReady() {
        return platform.isRewardReady();
    }

    public final void showAd() {
        if (!isBuyer())
            platform.showAd();
    }

    public final void rateApp() {
        platform.rateApp();
    }

    public final void showInterstitial() {
        if (!isBuyer()) {
            platform.showInterstitial();
        }
    }

    public final void showBanner() {
        platform.showBanner();
    }

    public final boolean isOnline() {
        return platform.isOnline();
    }

    public final void checkFlag(String flag, ValueCallback<Boolean> callback) {
        platform.checkFlag(callback);
    }

    public final void clearFlag(String flag) {
        platform.clearFlag(flag);
    }

    public final void goToMenu() {
        platform.showMenu();
    }

    public final void fetchValue(String key, ValueCallback<String> callback) {
        platform.fetchValue(key, callback);
    }

    public final void addUpdatable(ProgressListener listener) {
        updatables.add(listener);
    }

    @Override
    public final void render() {
        super.render();
        // Listeners run in the order they were added, after the screen has drawn.
        if (updatables.size > 0) {
            for (int i = 0; i < updatables.size; i++) {
                try {
                    // An exception from one listener is caught and dropped, so the rest still run
                    // this frame.
                    updatables.get(i).onProgress(Gdx.graphics.getDeltaTime());
                } catch (Exception e) {
                }
            }
        }
    }

    public final void syncProgress() {
        platform.syncProgress();
    }
}
