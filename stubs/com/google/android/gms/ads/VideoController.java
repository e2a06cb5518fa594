// Stand-in for the Google Mobile Ads SDK's VideoController: the stand-in native ads carry no video.
package com.google.android.gms.ads;

public final class VideoController {
    /** Video events; none come, as no video plays. */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {}
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}

    public boolean hasVideoContent() { return false; }
}
