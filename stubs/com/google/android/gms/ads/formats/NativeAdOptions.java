// Stand-in for the Google Mobile Ads SDK's NativeAdOptions: native ad settings, unused by the stand-in loader.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    /** Builds the options. */
    public static final class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
