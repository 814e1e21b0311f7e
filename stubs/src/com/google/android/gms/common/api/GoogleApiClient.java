// Stand-in for Google Play services' GoogleApiClient. connect() reports on the main looper: it
// succeeds (onConnected) only when every added Api can connect, which for Plus.API means a test has
// signed a person in; otherwise it fails (onConnectionFailed) with SIGN_IN_REQUIRED and no
// resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<Api<?>> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        apis = new ArrayList<Api<?>>(builder.apis);
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() since connect() cancels this attempt.
                if (!connecting)
                    return;
                connecting = false;
                boolean canConnect = true;
                for (Api<?> api : apis)
                    canConnect &= api.canConnect();
                if (canConnect) {
                    connected = true;
                    for (ConnectionCallbacks callbacks : connectionCallbacks)
                        callbacks.onConnected(null);
                } else {
                    // The result never carries a resolution, so hasResolution() is false and the
                    // caller can only show the error dialog, whereas Play services usually
                    // attaches a sign-in screen.
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
                    for (OnConnectionFailedListener listener : failedListeners)
                        listener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public static final class Builder {

        private final List<Api<?>> apis = new ArrayList<Api<?>>();
        private final List<Scope> scopes = new ArrayList<Scope>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The options are dropped, while the real client passes them on to the service it connects
         * to.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        /**
         * Scopes are collected here, but the connect step never reads them, so they have no effect
         * on whether the client connects.
         */
        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
