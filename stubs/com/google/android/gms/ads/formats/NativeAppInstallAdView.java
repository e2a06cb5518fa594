// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAdView: the layout root that knows which child shows which asset.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAppInstallAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, priceView, starRatingView, storeView, imageView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getBodyView() { return bodyView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setIconView(View view) { iconView = view; }
    public View getIconView() { return iconView; }
    public void setPriceView(View view) { priceView = view; }
    public View getPriceView() { return priceView; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public View getStarRatingView() { return starRatingView; }
    public void setStoreView(View view) { storeView = view; }
    public View getStoreView() { return storeView; }
    public void setImageView(View view) { imageView = view; }
    public void setMediaView(MediaView view) { mediaView = view; }
    public void setNativeAd(NativeAd ad) { nativeAd = ad; }

    /** Lets go of the ad shown. */
    public void destroy() { nativeAd = null; }
}
