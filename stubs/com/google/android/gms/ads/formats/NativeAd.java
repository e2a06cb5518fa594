// Stand-in for the Google Mobile Ads SDK's NativeAd: the text and images every native ad format has.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {
    /** One image of a native ad. */
    public static final class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() { return drawable; }
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final List<Image> images;

    NativeAd(String headline, String body, String callToAction, List<Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images;
    }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public List<Image> getImages() { return images; }

    /** Nothing to release: the ad holds only its text and drawables. */
    public void destroy() {}
}
