/*
 * Stand-in for Google Play services' LocationServices: the fused provider here is Android's own
 * GPS provider, reached through the stand-in GoogleApiClient.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        /**
         * Returns nothing here; the real method returns a PendingResult.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            client.requestGpsUpdates(request.interval, listener::onLocationChanged);
        }
    }
}
