// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: a native ad for an app, with icon, price, store and rating.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public final class NativeAppInstallAd extends NativeAd {
    /** Receives a loaded app-install ad. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final Image icon;
    private final String price;
    private final String store;
    private final Double starRating;
    private final VideoController videoController = new VideoController();

    public NativeAppInstallAd(String headline, String body, String callToAction, List<Image> images,
                              Image icon, String price, String store, Double starRating) {
        super(headline, body, callToAction, images);
        this.icon = icon;
        this.price = price;
        this.store = store;
        this.starRating = starRating;
    }

    public Image getIcon() { return icon; }
    public String getPrice() { return price; }
    public String getStore() { return store; }
    public Double getStarRating() { return starRating; }
    public VideoController getVideoController() { return videoController; }
}
