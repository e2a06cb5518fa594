// Stand-in for the Google Mobile Ads SDK's NativeAdView: the asset views both native ad layouts share.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, imageView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getBodyView() { return bodyView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setImageView(View view) { imageView = view; }
    public View getImageView() { return imageView; }
    public void setMediaView(MediaView view) { mediaView = view; }
    /**
     * This stub only stores the ad, unlike the SDK's view, which also ties its asset views to the
     * ad for clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) { nativeAd = ad; }

    /** Lets go of the ad shown. */
    public void destroy() { nativeAd = null; }
}
