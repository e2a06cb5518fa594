// Stand-in for the phone's services on the desktop start: ads play and reward at once, purchases
// answer unpaid, there is no store, and the rest is logged.
package com.taltaro.marble.legend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.mivinia.common.Platform;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.callback.ValueCallback;
import com.taltaro.marble.legend.menu.SplashScreen;

import java.util.HashMap;
import java.util.Map;

public final class DesktopPlatform implements Platform {
	private static final String TAG = "DesktopPlatform";

	@Override
	public Screen getStartScreen() {
		return new SplashScreen();
	}

	/** No platform full-screen ad: the game shows its own house ads. */
	@Override
	public boolean isReady() {
		return false;
	}

	/** The rewarded video plays and rewards at once. */
	@Override
	public void checkFlag(ValueCallback<Boolean> callback) {
		Gdx.app.log(TAG, "rewarded video played");
		callback.call(true);
	}

	/** No store here: every purchase answers unpaid, so the callback never runs. */
	@Override
	public void fetchValue(String key, ValueCallback<String> callback) {
		Gdx.app.log(TAG, "purchase " + key + ": not paid");
	}

	@Override
	public boolean isOnline() {
		return true;
	}

	@Override
	public void rateApp() {
		Gdx.app.log(TAG, "native ad box hidden");
	}

	@Override
	public void showBanner() {
		Gdx.app.log(TAG, "banner shown");
	}

	@Override
	public void showMenu() {
		Gdx.app.log(TAG, "more games: no store on the desktop");
	}

	@Override
	public boolean isRewardReady() {
		return true;
	}

	@Override
	public void clearFlag(String key) {
		Gdx.app.log(TAG, "house ad " + key + ": no store on the desktop");
	}

	@Override
	public void syncProgress() {
		Gdx.app.log(TAG, "sign-in: none on the desktop");
	}

	@Override
	public void logEvent(String id) {
		Gdx.app.log(TAG, "event " + id);
	}

	@Override
	public void showAd() {
		Gdx.app.log(TAG, "native ad box shown");
	}

	@Override
	public void showInterstitial() {
		Gdx.app.log(TAG, "interstitial shown");
	}

	/** isReady is false, so GameStage never waits here; run the callback at once all the same. */
	@Override
	public void setCallback(Callback callback) {
		if (callback != null) callback.call();
	}

	@Override
	public Map<String, Boolean> getFlags() {
		return new HashMap<String, Boolean>();
	}
}
