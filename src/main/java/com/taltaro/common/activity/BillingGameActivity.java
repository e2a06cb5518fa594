/*
 * Abstract libGDX activity that hosts the game view in a RelativeLayout with interstitial,
 * rewarded-video, native and banner ad controllers, runs in-app purchases through IabHelper, and
 * signs in to Play Games through a GoogleApiClient. onCreate calls the subclass's initGame first.
 * It then reads the buyer flag from preferences, builds the views and controllers, and starts
 * billing setup, which registers a purchases-updated receiver and queries the inventory. Owned
 * products listed in productIds are consumed. A successful purchase sets the stored buyer flag,
 * hides the banner and native ads and calls onProductPurchased. The controllers read that flag
 * through isBuyer(), and onActivityResult offers each result to the billing helper before the
 * sign-in handling.
 */
package com.taltaro.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.taltaro.common.ads.AdAdapter;
import com.taltaro.common.ads.BannerAdController;
import com.taltaro.common.ads.InterstitialAdController;
import com.taltaro.common.ads.NativeAdController;
import com.taltaro.common.ads.RewardedVideoAdController;
import com.taltaro.common.billing.IabHelper;
import com.taltaro.common.billing.IabResult;
import com.taltaro.common.billing.Inventory;
import com.taltaro.common.billing.Purchase;
import com.taltaro.common.billing.PurchaseReceiver;
import com.taltaro.common.gpgame.GpGameHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BillingGameActivity  extends AndroidApplication
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * These static values are read when onCreate builds the controllers and the billing helper, so
     * they must be set before that point, for example in initGame.
     */
    public static String interstitialAdUnitId = "";
    public static String nativeAdUnitId = "";
    public static String videoAdUnitId = "";
    public static String bannerAdUnitId = "";
    public static String base64PublicKey = "";
    /**
     * Forwards frame time to the banner's 30-second house-banner retry; bannerAds exists only
     * after onCreate has run.
     */
    public void tickBanner (float dt) {
        bannerAds.tick(dt);
    }
    static String TAG = "CooYoGameActivity";
    public IabHelper billingHelper;
    PurchaseReceiver purchaseReceiver;
    private RewardedVideoAdController rewardedVideoAds;
    private InterstitialAdController interstitialAds;
    private BannerAdController bannerAds;
    private NativeAdController nativeAds;
    private SharedPreferences prefs;

    protected GoogleApiClient googleClient;
    /**
     * Loaded from the "isBuyer" preference in onCreate and set to true after a successful
     * purchase; no shown code sets it back to false.
     */
    private boolean isBuyer = false;
    /**
     * SKUs that are checked against the inventory and the purchase result; the default is two
     * empty strings until the subclass replaces them.
     */
    protected String[] productIds = new String[] {"",""};

    /**
     * Called with the purchased SKU after the buyer flag is saved and before the purchase is
     * consumed.
     */
    public abstract void onProductPurchased(String productId);

    protected ApplicationListener gameListener;
    protected AndroidApplicationConfiguration config;
    /**
     * Reapplied as the requested orientation on every configuration change; any value other than
     * landscape gives portrait.
     */
    protected int orientation = Configuration.ORIENTATION_PORTRAIT;
    protected String storeUrl = "";
    /**
     * Must be non-null before onCreate builds the controllers, because each controller constructor
     * throws IllegalStateException on null.
     */
    protected AdAdapter adapter = null;

    /**
     * Read only after initGame returns, so a subclass can change it there.
     */
    protected String prefsName = "setting";



    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run first: the fields it fills (gameListener, config, adapter, prefsName, ad unit
        // ids) are used by every step below.
        initGame();
        prefs = getSharedPreferences (prefsName, 0);
        prefs.getBoolean("isRate", false);
        isBuyer = prefs.getBoolean("isBuyer", false);
        RelativeLayout layout = new RelativeLayout(this);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


        // The game view is added before the controllers add their ad containers, so the ads are
        // later children of the RelativeLayout and draw over the game.
        layout.addView(initializeForView(gameListener, config));
        // The interstitial controller starts an ad request inside its constructor, and the native
        // and banner controllers attach their views to the layout.
        interstitialAds = new InterstitialAdController(this, adapter);
        rewardedVideoAds = new RewardedVideoAdController(this, adapter);
        nativeAds = new NativeAdController(this, layout, adapter);
        bannerAds = new BannerAdController(this, layout, adapter);

        setContentView(layout);

        // Both ad views start hidden until the game calls showNativeAd or showBanner.
        nativeAds.hideAdView();

        bannerAds.hideBanner();
        // A failure while creating or starting the helper is only logged, so the game still runs
        // without billing and billingHelper may stay null.
        try {
            String base64Key = base64PublicKey;

            // Create the helper, passing it our context and the public key to verify signatures with
            Log.d(TAG, "Creating IAB helper.");
            billingHelper = new IabHelper(this, base64Key);

            billingHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG, "Starting setup.");
            billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        logError("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper != null) {
                        // Queries the inventory again on each purchases-updated broadcast, so
                        // purchases made outside the purchase flow are still found and consumed.
                        purchaseReceiver = new PurchaseReceiver(new PurchaseReceiver.ReceiverCallback() {
                            @Override
                            public void onPurchasesUpdated() {
                                try {
                                    billingHelper.queryInventoryAsync(onQueryInventory);
                                }
                                catch (Exception e) {
                                    logError("Error querying inventory. Another async operation in progress.");
                                }
                            };
                        });
                        IntentFilter filter = new IntentFilter( "com.android.vending.billing.PURCHASES_UPDATED" );
                        registerReceiver(purchaseReceiver, filter);

                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        try {
                            // Starts the first query; an exception from an operation that is
                            // already running is only logged.
                            billingHelper.queryInventoryAsync(onQueryInventory);
                        }
                        catch (Exception e) {
                            logError("Error querying inventory. Another async operation in progress.");
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "IabHelper Init error ", e);
        }

    }


    /**
     * For each entry in productIds, looks up an owned purchase in the inventory and starts
     * consuming it. Example: with productIds {"a","b"} and only "b" owned, consumeAsync runs once,
     * for "b". This path does not set the buyer flag.
     */
    IabHelper.QueryInventoryListener onQueryInventory = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            for (int i=0; i<productIds.length; i++) {
                Purchase premiumPurchase = inventory.getPurchase(productIds[i]);
                if (premiumPurchase != null) {
                    // isPurchaseValid returns true for every purchase, so each owned product
                    // listed in productIds reaches consumeAsync.
                    if (isPurchaseValid(premiumPurchase)) {
                        try {
                            billingHelper.consumeAsync(premiumPurchase, onConsumeFinished);
                        }
                        catch (Exception e) {}

                    }
                }
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };



    /**
     * Public so the code that launches a purchase can pass it to the helper. Any successful
     * purchase marks the user as a buyer, even when its SKU is not in productIds.
     */
    public IabHelper.PurchaseFinishedListener onPurchaseFinished = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                return;
            }
            // The returned value is not used, so the steps below run for every successful result.
            isPurchaseValid(purchase);
            Log.d(TAG, "Purchase successful.");
            isBuyer = true;
            // commit() writes synchronously, so the flag is on disk before ads are hidden, and
            // onCreate reads it back on the next launch.
            prefs.edit().putBoolean("isBuyer", true).commit();
            onProductPurchased(purchase.getSku());
            bannerAds.hideBanner();
            nativeAds.hideAdView();

            // Consumes once for each matching entry. Example: SKU "x" equal to productIds[1] gives
            // one consumeAsync call; a SKU listed twice would give two calls.
            for (int i=0; i<productIds.length; i++) {
                if (purchase.getSku().equals(productIds[i])) {
                    Log.d(TAG, "Purchase success "+productIds[i]);
                    try {
                        billingHelper.consumeAsync(purchase, onConsumeFinished);
                    }
                    catch (Exception e) {}
                }
            }

        }
    };

    // Called when consumption is complete
    public IabHelper.ConsumeFinishedListener onConsumeFinished = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            // The result is only logged; the entitlement was already granted in onPurchaseFinished
            // before consumption began.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                Log.d(TAG, "Error while consuming: " + result);

            }
            Log.d(TAG, "End consumption flow.");
        }
    };



    /**
     * Reports the controller's flag, which is true from the load until the ad opens or a load
     * fails.
     */
    public boolean isInterstitialReady () {
        return interstitialAds.isAdReady();
    }
    public void showInterstitial ()
    {
        interstitialAds.showAd();
    }
    public boolean isRewardedVideoReady () {
        return rewardedVideoAds.isAdLoaded();
    }
    public void showRewardedVideo ()
    {
        rewardedVideoAds.showAd();
    }
    /**
     * Runs on the UI thread. Interstitial and native ads are skipped for buyers, but the rewarded
     * video is loaded whether or not the user is a buyer.
     */
    public void resumeAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!interstitialAds.isAdReady() && !isBuyer)
                    interstitialAds.requestAd();
                if (!rewardedVideoAds.isAdLoaded()) rewardedVideoAds.loadAd();
                if (!nativeAds.isAdLoaded() && !isBuyer)
                    nativeAds.loadAd();
            }
        });
    }

    public boolean isBuyer()
    {
        return isBuyer;
    }
    /**
     * Returns false when there is no connectivity service, no active network, or the check throws.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        try
        {
            ConnectivityManager connectivityManager =  (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
                available = connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        catch(Exception e){	}
        return available;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Opens the Play Store details page for the given package name on the UI thread, so the game
     * thread can call it. If the store app is not installed, startActivity throws and the stack
     * trace is printed.
     */
    public void openStorePage (final String packageName)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(
                            Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same as openStorePage, but the URI comes from storeUrl as it stands.
     */
    public void openStoreUrl ()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(storeUrl);
                    Intent goToMarket = new Intent(
                            Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The request code passed to GpGameHelper when resolving a sign-in failure, and matched in
     * onActivityResult.
     */
    protected static final int RC_SIGN_IN = 9001;
    private boolean resolvingConnection=false;
    private boolean signInInProgress=false;
    /**
     * Allows one resolution attempt for each activity instance; onConnectionFailed clears it on
     * the first failure.
     */
    private boolean shouldResolveOnFailure=true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns before any handling, including the sign-in branch, while billingHelper is null,
        // for example when creating it threw.
        if (billingHelper == null) return;
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so handle it ourselves
            if (requestCode == RC_SIGN_IN) {
                Log.d(TAG, "onActivityResult with requestCode == RC_SIGN_IN, responseCode=" + resultCode + ", intent=" + data);
                signInInProgress = false;
                resolvingConnection = false;
                // Only an OK result reconnects; a cancelled resolution leaves the client
                // disconnected.
                if (resultCode == RESULT_OK) {
                    googleClient.connect();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * A launch failure is sent back through onActivityResult with null data, so the billing helper
     * sees it first.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        }
        catch (Exception e){
            // The caller still gets an answer: the request is reported as cancelled.
            onActivityResult(requestCode, RESULT_CANCELED, null);
        }
    }


    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The billing listeners check for null and return early, so callbacks that arrive after
        // dispose do nothing.
        billingHelper = null;
        try {
            bannerAds.destroy();
            rewardedVideoAds.destroy();
        }
        catch (Exception e) {
        }
        // Ends the whole process, so the next launch starts again from onCreate with state
        // reloaded from preferences.
        System.exit (0);
    }

    public void showNativeAd ()
    {
        nativeAds.showAdView();
    }

    public void hideNativeAd ()
    {
        nativeAds.hideAdView();
    }

    public void showBanner ()
    {
        bannerAds.showBanner();
    }
    public void hideBanner ()
    {
        bannerAds.hideBanner();
    }



    static void logError(String message) {
        Log.e(TAG, "**** Penguin Run: " + message);
    }



    /**
     * Accepts every purchase unconditionally.
     */
    static boolean isPurchaseValid (Purchase purchase)
    {
        return true;
    }



    /**
     * Called from onConnected once the client reports it is connected.
     */
    abstract public void onSignedIn();

    /**
     * Builds the client once per activity instance and calls connect on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (googleClient == null)
                googleClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();
            googleClient.connect();
        }catch(Exception e){}

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only analytics, the banner and the rewarded video are paused here; any exception, for
        // example from a controller that was never built, is ignored.
        try{
            MobclickAgent.onPause(this);
            bannerAds.pause();
            rewardedVideoAds.pause();
        }catch(Exception e){}
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        // Mirrors onPause for the same three targets.
        try{
            MobclickAgent.onResume(this);
            bannerAds.resume();
            rewardedVideoAds.resume();
        }catch(Exception e){}
    }

    /**
     * Called first in onCreate; it must fill gameListener, config and adapter, and may set
     * productIds, prefsName and the static ad ids.
     */
    public abstract void initGame();

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected() called. Sign in successful!");

        if (googleClient.isConnected())
            onSignedIn();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
        // Reconnects right away, with no limit on how many times.
        googleClient.connect();
    }

    /**
     * The first failure goes to GpGameHelper with RC_SIGN_IN, and its return value is stored as
     * resolvingConnection. Later failures are ignored while a resolution is running, and do
     * nothing once the single attempt is used. Example: the user cancels sign-in, onActivityResult
     * clears resolvingConnection, and a second failure reaches neither branch.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed() called, result: " + result);

        if (resolvingConnection) {
            // already resolving
            Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }

        // try to resolve the failure once
        else if (shouldResolveOnFailure) {
            shouldResolveOnFailure = false;
            signInInProgress = false;
            resolvingConnection = GpGameHelper.resolveConnectionFailure(this, googleClient, result, RC_SIGN_IN, "Other error");
        }

    }

}
