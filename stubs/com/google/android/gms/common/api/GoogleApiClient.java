// Stand-in for Google Play services' GoogleApiClient: connect() always succeeds at once and tells every ConnectionCallbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    /** Told when the client connects or loses its connection. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    /** Told when a connection fails; the stand-in never fails. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Builds a client; the APIs and scopes asked for change nothing here. */
    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {}

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
        public Builder addApi(String api) { return this; }
        public Builder addScope(String scope) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(callbacks); }
    }

    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        // Callbacks run inside connect() with a null hint; the real client connects
        // asynchronously.
        for (ConnectionCallbacks c : callbacks) c.onConnected(null);
    }

    public boolean isConnected() { return connected; }
}
