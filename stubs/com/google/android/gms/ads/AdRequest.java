// Stand-in for the Google Mobile Ads SDK's AdRequest: a request that carries nothing, as no network answers it.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    /** The error code a load with no ad unit id fails with. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** Builds a request; test devices and network extras have no effect here. */
    public static final class Builder {
        public Builder addTestDevice(String deviceId) { return this; }
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }

    /** True when an ad with this unit id can load: a real network fails a request with no id. */
    public static boolean canLoad(String adUnitId) {
        return adUnitId != null && !adUnitId.isEmpty();
    }
}
