// Stand-in for the Google Mobile Ads SDK's NativeContentAd: a native ad for content, with advertiser and logo.
package com.google.android.gms.ads.formats;

import java.util.List;

public final class NativeContentAd extends NativeAd {
    /** Receives a loaded content ad. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final Image logo;
    private final String advertiser;

    public NativeContentAd(String headline, String body, String callToAction, List<Image> images,
                           Image logo, String advertiser) {
        super(headline, body, callToAction, images);
        this.logo = logo;
        this.advertiser = advertiser;
    }

    public Image getLogo() { return logo; }
    public String getAdvertiser() { return advertiser; }
}
