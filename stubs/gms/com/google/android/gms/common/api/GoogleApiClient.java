/*
 * Stand-in for Google Play services' GoogleApiClient. The real client connects only through the
 * Google Play services app of a device, which Robolectric lacks; this one holds just the members
 * the app calls, and its location updates are the fixes of Android's own LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The api is ignored, so build() never demands one, unlike the real Builder, which throws
         * when no API was added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private LocationListener updates;
    private boolean connected;

    GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Reports onConnected on the main thread, as the real client does; a no-op when connected. */
    public void connect() {
        // isConnected is true at once and connecting never fails, unlike the real client.
        if (connected)
            return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null));
    }

    public void disconnect() {
        connected = false;
        if (updates != null)
            locationManager().removeUpdates(updates);
        updates = null;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Hands each fix of the GPS provider to the listener on the main thread until disconnect(). */
    public void requestGpsUpdates(long interval, LocationListener listener) {
        updates = listener;
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, listener, Looper.getMainLooper());
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
