// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAdView: the layout root that knows which child shows which asset.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {
    private View iconView, priceView, starRatingView, storeView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) { iconView = view; }
    public View getIconView() { return iconView; }
    public void setPriceView(View view) { priceView = view; }
    public View getPriceView() { return priceView; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public View getStarRatingView() { return starRatingView; }
    public void setStoreView(View view) { storeView = view; }
    public View getStoreView() { return storeView; }
}
