// Stand-in for the Google Mobile Ads SDK's NativeContentAdView: the layout root that knows which child shows which asset.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeContentAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, imageView, logoView, advertiserView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeContentAdView(Context context, AttributeSet attrs) {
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
    public void setLogoView(View view) { logoView = view; }
    public View getLogoView() { return logoView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getAdvertiserView() { return advertiserView; }
    public void setMediaView(MediaView view) { mediaView = view; }
    public void setNativeAd(NativeAd ad) { nativeAd = ad; }

    /** Lets go of the ad shown. */
    public void destroy() { nativeAd = null; }
}
