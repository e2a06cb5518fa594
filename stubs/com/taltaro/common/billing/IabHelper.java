// Stand-in for Google Play in-app billing's IabHelper: answers at once; nothing is paid unless a test marks it.
package com.taltaro.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public final class IabHelper {
    /** Told when setup ends. */
    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Told the owned products. */
    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /** Told how a purchase ended; purchase is null when it failed. */
    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Told how a consumption ended. */
    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The SKUs paid and not yet consumed; only markPaidForTest adds to it. */
    private static final Set<String> paid = new HashSet<>();

    /** The request code of the last purchase flow; -1 before any. */
    private int requestCode = -1;

    public IabHelper(Context context, String base64PublicKey) {}

    /**
     * FOR TESTS ONLY: marks sku paid, so the next purchase flow for it succeeds and it is owned
     * until consumed. Nothing in the app may call this.
     */
    public static void markPaidForTest(String sku) {
        paid.add(sku);
    }

    public void enableDebugLogging(boolean enable) {}

    public void startSetup(SetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "setup successful"));
    }

    public void queryInventoryAsync(QueryInventoryListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true, "inventory"), new Inventory(paid));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) {
        this.requestCode = requestCode;
        // Answers inside this call; the Play helper answers from handleActivityResult.
        if (paid.contains(sku)) listener.onIabPurchaseFinished(new IabResult(true, "paid"), new Purchase(sku));
        else listener.onIabPurchaseFinished(new IabResult(false, "not paid"), null);
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) {
        boolean owned = paid.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(owned, owned ? "consumed" : "not owned"));
    }

    /** False for request codes that are not this helper's purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only matches the code; no purchase listener is called from here.
        return requestCode == this.requestCode;
    }

    /** Nothing to release: no billing service is bound. */
    public void dispose() {}
}
