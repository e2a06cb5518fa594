// Stand-in for the Google Mobile Ads SDK's AdLoader: delivers one plain native ad when it has an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.List;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Collects the ad unit id and the listeners of a loader. */
    public static final class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /**
         * This stub ignores the options, unlike the SDK, which applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }

    /** Delivers an app-install ad if that format is asked for, else a content ad. */
    public void loadAd(AdRequest request) {
        if (!AdRequest.canLoad(builder.adUnitId)) {
            builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.GRAY));
        List<NativeAd.Image> images = Collections.singletonList(image);
        // This stub delivers the sample ad at once on the calling thread, whereas the SDK answers
        // later after a network request.
        if (builder.appInstallListener != null)
            builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(
                    "Sample app", "A sample app install ad.", "Install", images, image, "Free", "Google Play", 4.5));
        else if (builder.contentListener != null)
            builder.contentListener.onContentAdLoaded(new NativeContentAd(
                    "Sample content", "A sample content ad.", "Open", images, image, "Sample advertiser"));
    }
}
