// Stand-in for the Google Mobile Ads SDK's NativeContentAdView: the layout root that knows which child shows which asset.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeContentAdView extends NativeAdView {
    private View logoView, advertiserView;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View view) { logoView = view; }
    public View getLogoView() { return logoView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getAdvertiserView() { return advertiserView; }
}
