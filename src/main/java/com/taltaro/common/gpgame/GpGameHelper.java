package com.taltaro.common.gpgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in help for Google Play games.
 */
public final class GpGameHelper {

    /**
     * Starts the resolution of a failed connection for requestCode and returns true. When the
     * resolution cannot start, connects again; when there is none, shows errorMessage. Both return
     * false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode, String errorMessage) {
        if (result.hasResolution()) {
            try {
                // This returns true while the resolution activity runs. Its result comes back to
                // the activity's onActivityResult with this requestCode.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // the intent was cancelled; try to connect again
                client.connect();
                return false;
            }
        }
        // With no resolution, the user sees only errorMessage. The OK button just closes the
        // dialog.
        new AlertDialog.Builder(activity).setMessage(errorMessage)
                .setNeutralButton(android.R.string.ok, null).show();
        return false;
    }
}
