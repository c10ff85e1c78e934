/*
 * When a Play services client connects, onConnected reads the fused provider's last known location
 * through the static googleApiClient, not through the client that called back. It then writes
 * latitude, longitude, accuracy and the write time to preferences with PreferenceStore. The static
 * client has to be set before the connection completes.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Stores the fused last location with {@linkplain PreferenceStore} once the Play services client
 * that ConnectionInfo builds has connected.
 */
public final class LocationTracker {

    /**
     * Time of the last stored location, in milliseconds.
     */
    public static long lastLocationChange = 0;
    /**
     * Shared by all instances, and onConnected reads from whatever client is stored here at that
     * moment.
     */
    public static GoogleApiClient googleApiClient = null;

    public final Context context;

    public final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            try {
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location != null) {
                    // One timestamp goes both into the static field and into preferences, so the
                    // two agree. A null last location leaves both unchanged.
                    lastLocationChange = System.currentTimeMillis();
                    PreferenceStore.putDouble(context, PreferenceStore.LOCATION_LATITUDE_KEY, location.getLatitude());
                    PreferenceStore.putDouble(context, PreferenceStore.LOCATION_LONGITUDE_KEY, location.getLongitude());
                    PreferenceStore.putFloat(context, PreferenceStore.LOCATION_ACCURACY_KEY, location.getAccuracy());
                    PreferenceStore.putLong(context, PreferenceStore.LOCATION_CHANGE_KEY, lastLocationChange);
                }
            } catch (SecurityException e) {
                // the location permission was taken back
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    };

    public LocationTracker(Context context) {
        this.context = context;
    }
}
