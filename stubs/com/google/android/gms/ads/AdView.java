// Stand-in for the Google Mobile Ads SDK's AdView: a blank banner view that loads when it has an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener listener;
    /** A load whose answer waits for a listener, as a network answer comes after the listener is set. */
    private boolean answerPending;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    /**
     * The size is ignored here, unlike the SDK, whose loadAd throws when no size was set.
     */
    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
        answer();
    }

    public void loadAd(AdRequest request) {
        loaded = AdRequest.canLoad(adUnitId);
        answerPending = true;
        answer();
    }

    private void answer() {
        if (!answerPending || listener == null) return;
        answerPending = false;
        if (loaded) listener.onAdLoaded();
        else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }

    public void resume() {}
    public void pause() {}
    public void destroy() {}
}
