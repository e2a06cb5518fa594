/*
 * Robolectric tests of the Android launcher activity. They check the views it builds, its ads, the
 * interstitial and rewarded callbacks, the purchase flow, store links, connectivity and analytics.
 * The helpers find views by fixed position in the root layout: the game view at index 0, the
 * native box at 1, the banner container at 2, and any house-ad views added after these. NoAdIds
 * and NativeIdOnly blank unit ids during startup, so the house-ad and no-ad paths can be tested.
 * drain plays the game thread's part, so a test can check what happens before and after posted
 * work runs. The billing and rewarded-video tests reuse these helpers.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.kingdomofgame.marble.legend.R;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.adimage.AdLoader2;
import com.taltaro.common.activity.BillingGameActivity;
import com.taltaro.common.billing.IabHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Android start, as the README runs it: the launcher activity in Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    /**
     * The store page that every house-ad tap is expected to open.
     */
    static final String HOUSE_STORE = "market://details?id=com.example.housegame1";

    /** Starts with no ad unit ids: checkGL20 runs inside initializeForView, after initGame set them, before the ad controllers read them. */
    @Implements(AndroidGraphics.class)
    public static class NoAdIds extends ShadowAndroidGraphics {
        /**
         * Blanks all four unit ids and returns true, so the startup goes on as if the check
         * passed.
         */
        @Implementation
        @Override
        protected boolean checkGL20() {
            BillingGameActivity.bannerAdUnitId = "";
            BillingGameActivity.interstitialAdUnitId = "";
            BillingGameActivity.nativeAdUnitId = "";
            BillingGameActivity.videoAdUnitId = "";
            return true;
        }
    }

    /** Starts with the native unit id alone: the native box loads through it, not the rewarded one. */
    @Implements(AndroidGraphics.class)
    public static class NativeIdOnly extends ShadowAndroidGraphics {
        /**
         * Blanks only the rewarded unit id and keeps the others as the start set them.
         */
        @Implementation
        @Override
        protected boolean checkGL20() {
            BillingGameActivity.videoAdUnitId = "";
            return true;
        }
    }

    static AndroidLauncher start() {
        AdLoader2.bannerAds = AdLoader2.nativeAds = null; // a fresh process: MarbleGame.create loads them
        // setup() drives the activity through create, start and resume before the instance is
        // returned.
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    /** Plays the game thread's part: runs what was posted with Gdx.app.postRunnable. */
    static void drain(AndroidLauncher a) {
        while (a.getRunnables().size > 0) a.getRunnables().removeIndex(0).run();
    }

    static ViewGroup layout(AndroidLauncher a) {
        // The first child of the content frame is the launcher's root layout; the other helpers
        // index into it.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static ViewGroup nativeBox(AndroidLauncher a) {
        return (ViewGroup) layout(a).getChildAt(1);
    }

    static ViewGroup banner(AndroidLauncher a) {
        return (ViewGroup) layout(a).getChildAt(2);
    }

    /** The house-ad view added last, and its image. */
    static ImageView lastHouseImage(AndroidLauncher a) {
        ViewGroup l = layout(a);
        // The image is looked up by its resource id inside the last child, so a house ad added
        // after the three fixed views is found.
        return l.getChildAt(l.getChildCount() - 1).findViewById(R.id.cooyo_adImageView);
    }

    static List<String> logs(String tag) {
        // Only the message text is kept, in the order it was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).collect(Collectors.toList());
    }

    static String nextStorePage(AndroidLauncher a) {
        // Takes the next recorded activity start, which removes it. This lets a test read
        // successive store pages in turn.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.android.vending", i.getPackage());
        return i.getDataString();
    }

    @Test
    public void startsWithGameViewBannerNativeBoxAndBilling() {
        AndroidLauncher a = start();
        ViewGroup layout = layout(a);
        // With the default shadow all unit ids stay set, so only the game view, the native box and
        // the banner are present, and both ad views start hidden.
        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof GLSurfaceView20);
        assertEquals(View.GONE, nativeBox(a).getVisibility());
        assertEquals(View.GONE, banner(a).getVisibility());
        assertTrue(banner(a).getChildAt(0) instanceof AdView);
        List<String> billing = logs("CooYoGameActivity");
        assertTrue(billing.contains("Setup successful. Querying inventory."));
        assertTrue(billing.contains("Initial inventory query finished; enabling main UI."));
        assertFalse(billing.stream().anyMatch(m -> m.startsWith("Consumption")));
        assertFalse(a.isBuyer());
        Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // Exactly one receiver is registered for the store's update broadcast after a successful
        // setup.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(updated).size());
    }

    @Test
    public void bannerWithAdUnitIdShowsTheLoadedBanner() {
        AndroidLauncher a = start();
        AdLoader2.loadDefaultConfig();
        a.showBanner();
        assertEquals(View.VISIBLE, banner(a).getVisibility());
        // A banner loaded through its unit id is shown in the banner container, and no house view
        // is added.
        assertEquals(3, layout(a).getChildCount()); // no house banner beside the loaded one
    }

    @Test
    @Config(shadows = NoAdIds.class)
    public void bannerWithoutAdUnitIdShowsHouseBannerAndTapOpensItsStore() throws Exception {
        AndroidLauncher a = start();
        AdLoader2.loadDefaultConfig(); // what MarbleGame.create does
        a.showBanner(); // what SplashScreen.show does
        ImageView house = lastHouseImage(a);
        assertTrue(house.isShown());
        // The shadow bitmap records the path it was decoded from. This proves which house image is
        // shown and that the file is not empty.
        String shown = shadowOf(((BitmapDrawable) house.getDrawable()).getBitmap()).getCreatedFromPath();
        assertTrue(shown, shown.endsWith("com_example_housegame1_banner.jpg") && new File(shown).length() > 0);
        // Records URLs through a default ProxySelector. The finally block resets the default, so
        // the recording stops after this test.
        List<String> requests = GameHarness.watchRequests();
        try {
            house.performClick();
            assertEquals(HOUSE_STORE, nextStorePage(a));
            GameHarness.waitForRequest(requests, "adclick.jsp?");
            // The click report must go over https and name the ad id and the banner type.
            assertTrue(requests.toString(), requests.get(0).startsWith("https://") && requests.get(0).contains("&ad=com.example.housegame1&adType=bannerAd"));
        } finally {
            ProxySelector.setDefault(null);
        }
    }

    @Test
    @Config(shadows = NativeIdOnly.class)
    public void nativeBoxShowsTheLoadedNativeAd() {
        AndroidLauncher a = start();
        // With only the rewarded id blank, showAd fills the native box with an install-ad view.
        a.showAd();
        assertEquals(View.VISIBLE, nativeBox(a).getVisibility());
        assertTrue(nativeBox(a).getChildAt(0) instanceof NativeAppInstallAdView);
    }

    @Test
    @Config(shadows = NoAdIds.class)
    public void nativeBoxWithoutAdUnitIdShowsHouseAdAndTapOpensItsStore() {
        AndroidLauncher a = start();
        AdLoader2.loadDefaultConfig();
        a.showAd();
        // Without unit ids the native box stays empty, and the house ad is added to the root
        // layout instead.
        assertEquals(0, nativeBox(a).getChildCount());
        ImageView house = lastHouseImage(a);
        assertTrue(house.isShown());
        String shown = shadowOf(((BitmapDrawable) house.getDrawable()).getBitmap()).getCreatedFromPath();
        assertTrue(shown, shown.endsWith("com_example_housegame1_native.jpg") && new File(shown).length() > 0);
        house.performClick();
        assertEquals(HOUSE_STORE, nextStorePage(a));
    }

    @Test
    public void interstitialShowsAndItsCloseRunsTheCallbackOnTheGameThread() {
        AndroidLauncher a = start();
        // With the default ids an interstitial is loaded by the time the start finishes.
        assertTrue(a.isReady());
        int[] calls = {0};
        a.setCallback(() -> calls[0]++);
        // The close callback is posted, not run, so it waits for the game thread.
        assertEquals(0, calls[0]);
        drain(a);
        assertEquals(1, calls[0]);
        assertTrue(a.isReady()); // the next one loads after the close
    }

    @Test
    @Config(shadows = NoAdIds.class)
    public void withNoInterstitialReadyTheCallbackRunsAtOnce() {
        AndroidLauncher a = start();
        // No interstitial can load without a unit id, so the callback runs at once on the calling
        // thread and nothing is posted.
        assertFalse(a.isReady());
        int[] calls = {0};
        a.setCallback(() -> calls[0]++);
        assertEquals(1, calls[0]);
        assertEquals(0, a.getRunnables().size);
    }

    @Test
    public void rewardedVideoPlaysAndAnswersTrueOnTheGameThread() {
        AndroidLauncher a = start();
        // The rewarded video is loaded at the start. Its answer arrives only after the drain, as a
        // single true, and its dialog is closed by then.
        assertTrue(a.isRewardReady());
        List<Object> answers = new ArrayList<>();
        a.checkFlag(answers::add);
        assertTrue(answers.isEmpty());
        drain(a);
        assertEquals(Collections.singletonList(true), answers);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.isRewardReady()); // the next video loads after the close
    }

    @Test
    public void purchaseRunsCallbackOnlyWhenPaidThenSavesBuyerHidesBannerAndConsumes() {
        AndroidLauncher a = start();
        a.showBanner();
        List<Object> bought = new ArrayList<>();
        // Not yet paid, so nothing reaches the callback, even after the drain. The buyer state and
        // the banner are unchanged.
        a.fetchValue("jml_buyitem099", bought::add);
        drain(a);
        assertTrue(bought.isEmpty());
        assertFalse(a.isBuyer());
        assertEquals(View.VISIBLE, banner(a).getVisibility());

        // Once paid, the callback is posted, not called. After the drain it has received the sku
        // once. Buyer is saved both in the Android "setting" preferences and in the game's
        // preferences, the banner is hidden and the purchase is consumed.
        IabHelper.markPaidForTest("jml_buyitem099");
        a.fetchValue("jml_buyitem099", bought::add);
        assertTrue(bought.isEmpty());
        drain(a);
        assertEquals(Collections.singletonList("jml_buyitem099"), bought);
        assertTrue(a.isBuyer());
        assertTrue(a.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("isBuyer", false));
        assertTrue(MarbleGame.instance.getPreferences().getBoolean("isBuyer", false));
        assertEquals(View.GONE, banner(a).getVisibility());
        assertTrue(logs("CooYoGameActivity").contains("Consumption successful. Provisioning."));
    }

    @Test
    public void moreGamesAndHouseAdClickOpenStorePages() {
        AndroidLauncher a = start();
        a.showMenu();
        // More-games opens the store page of the app's own package; clearFlag opens the store page
        // of the id passed to it.
        assertEquals("market://details?id=" + a.getPackageName(), nextStorePage(a));
        a.clearFlag("com.example.housegame1");
        assertEquals(HOUSE_STORE, nextStorePage(a));
    }

    @Test
    public void isOnlineFollowsTheConnectivityManager() {
        AndroidLauncher a = start();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isOnline is true only for a connected active network: a disconnected network or none at
        // all gives false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(a.isOnline());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(a.isOnline());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(a.isOnline());
    }

    @Test
    public void logEventReachesAnalyticsAndTheStartSignsInWithOneClient() throws Exception {
        AndroidLauncher a = start();
        a.logEvent("level_win");
        // The analytics call is checked by its log line under the "MobclickAgent" tag.
        assertTrue(logs("MobclickAgent").contains("onEvent level_win"));
        assertTrue("the start signs in", logs("AndroidLauncher").contains("signed in"));
        Object client = DesktopSteps.field(a, "googleClient");
        // onStart is declared in BillingGameActivity and not public, so it is made accessible and
        // called by reflection to mimic a return from the background.
        Method onStart = BillingGameActivity.class.getDeclaredMethod("onStart");
        onStart.setAccessible(true);
        onStart.invoke(a); // back from the background
        // The same client object is kept, not replaced, across the second onStart.
        assertSame(client, DesktopSteps.field(a, "googleClient"));
    }
}
