// Stand-in for the Google Mobile Ads SDK's VideoOptions: video settings, unused as no video plays.
package com.google.android.gms.ads;

public final class VideoOptions {
    /** Builds the options. */
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) { return this; }
        public VideoOptions build() { return new VideoOptions(); }
    }
}
