// Stand-in for Google Play services' ConnectionResult: why a connection failed and, if any, the intent that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() { return resolution != null; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Throws without a resolution; the real class then does nothing.
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
