/*
 * Broadcast receiver that forwards every intent it receives to the one callback given at
 * construction, whatever the intent's action or extras; the callback must not be null.
 */
package com.taltaro.common.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the store's "purchases updated" broadcast on to its callback.
 */
public final class PurchaseReceiver extends BroadcastReceiver {

    public interface ReceiverCallback {
        void onPurchasesUpdated();
    }

    private final ReceiverCallback callback;

    public PurchaseReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onPurchasesUpdated();
    }
}
