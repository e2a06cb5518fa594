// Stand-in for the Google Mobile Ads SDK's AdSize: an ad's size in density-independent pixels.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /** Only the width is read. */
    private final int width;

    public AdSize(int width, int height) {
        this.width = width;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }
}
