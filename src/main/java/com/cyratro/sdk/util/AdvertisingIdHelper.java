/*
 * Fetches the device advertising id and the limit-ad-tracking flag once per process and caches
 * them in static fields. fetchAdvertisingId moves the shared state from UNINITIALIZED to
 * UNAVAILABLE when the Play Services advertising client class is absent. Otherwise it moves the
 * state to LOADING while an AsyncTask queries AdvertisingIdClient off the main thread, and
 * onPostExecute then sets READY or UNAVAILABLE. Callers poll isResolved or getState, and only then
 * read getAdvertisingId and isLimitAdTrackingEnabled, which hold null and false until READY.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class AdvertisingIdHelper {

    public static final class State {
        public static final int UNINITIALIZED = 1;
        public static final int UNAVAILABLE = 2;
        public static final int LOADING = 3;
        public static final int READY = 4;

        private final static int[] ALL_STATES = new int[] {
                UNINITIALIZED, UNAVAILABLE, LOADING, READY
        };

        /**
         * Returns a copy, so a caller that changes the returned array cannot alter ALL_STATES.
         */
        public static int[] getAllStates() {
            return ALL_STATES.clone();
        }
    }

    /**
     * Written by fetchAdvertisingId and by onPostExecute. It never goes back to UNINITIALIZED, so
     * a lookup that ended as UNAVAILABLE is not tried again.
     */
    private static int state = State.UNINITIALIZED;
    private static String advertisingId = null;
    private static boolean limitAdTracking = false;

    public static void fetchAdvertisingId(final Context context) {
        // Only the first call does anything; calls made while LOADING or after the lookup finished
        // return at once.
        if (state == State.UNINITIALIZED) {
            if (!isPlayServicesPresent()) {
                state = State.UNAVAILABLE;
                return;
            }
            state = State.LOADING;
            new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
                @Override
                protected AdvertisingIdClient.Info doInBackground(Void... params) {
                    return loadInfo();
                }

                // Every exception from the lookup is swallowed and yields null, which
                // onPostExecute turns into UNAVAILABLE through its catch.
                protected final AdvertisingIdClient.Info loadInfo() {
                    AdvertisingIdClient.Info info = null;
                    try {
                        info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException gpsnae) {

                    } catch (GooglePlayServicesRepairableException gpsrae) {

                    } catch (Exception e) {

                    }
                    return info;
                }

                @Override
                protected void onPostExecute(AdvertisingIdClient.Info info) {
                    try {
                        AdvertisingIdHelper.advertisingId = info.getId();
                        AdvertisingIdHelper.limitAdTracking = info.isLimitAdTrackingEnabled();
                        // READY is assigned last, after both the id and the flag have been stored.
                        AdvertisingIdHelper.state = State.READY;
                    } catch (Exception e) {
                        // the lookup failed (no info): there is no advertising id to wait for
                        AdvertisingIdHelper.state = State.UNAVAILABLE;
                    }
                }

                protected void storeInfo(AdvertisingIdClient.Info info) {
                    try {
                        AdvertisingIdHelper.advertisingId = info.getId();
                        AdvertisingIdHelper.limitAdTracking = info.isLimitAdTrackingEnabled();
                    } catch (Exception e) {

                    }
                }
            }.execute();
        }
    }

    public static boolean isResolved() {
        // UNAVAILABLE = not supported
        // READY = the advertising id and the limit ad tracking flag were fetched
        return state == State.UNAVAILABLE || state == State.READY;
    }

    public static int getState() {
        return state;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }

    /**
     * Checks by class name, through ClassUtils, whether the Play Services advertising client is on
     * the classpath.
     */
    public static boolean isPlayServicesPresent() {
        return ClassUtils.isClassPresent("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }
}
