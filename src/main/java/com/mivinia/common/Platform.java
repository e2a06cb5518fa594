/*
 * Device and service hooks that the shared game code calls: start screen, ad display and
 * readiness, analytics events, remote flags and values, rating, online state and progress sync.
 */
package com.mivinia.common;

import com.badlogic.gdx.Screen;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.callback.ValueCallback;

import java.util.Map;

public interface Platform {
    Screen getStartScreen();

    boolean isReady();

    void checkFlag(ValueCallback<Boolean> callback);

    void fetchValue(String key, ValueCallback<String> callback);

    boolean isOnline();

    void rateApp();

    void showBanner();

    void showMenu();

    boolean isRewardReady();

    void clearFlag(String key);

    void syncProgress();

    void logEvent(String event);

    void showAd();

    void showInterstitial();

    void setCallback(Callback callback);

    Map<String, Boolean> getFlags();
}
