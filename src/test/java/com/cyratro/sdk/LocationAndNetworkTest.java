/*
 * Checks the dynamic_info part of an ad request: a location stored in preferences, whether the
 * Play Services location client starts, and the connection type and operator fields. Each test
 * builds a request through AdRequestTest.writeRequest and reads dynamic_info, which the request
 * carries as a JSON string, so it is parsed a second time.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cyratro.sdk.util.LocationTracker;
import com.cyratro.sdk.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The request's dynamic_info: location (job 8), connection type and operator.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAndNetworkTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ads.init(context, "demo");
        // googleApiClient is static, so it is cleared before each test; otherwise a client started
        // by one test would make another test's null check depend on the order the tests run in.
        LocationTracker.googleApiClient = null;
    }

    private JSONObject dynamicInfo() throws JSONException {
        return new JSONObject(AdRequestTest.writeRequest(context).getString("dynamic_info"));
    }

    @Test
    public void theStoredLocationIsSent() throws JSONException {
        // With nothing stored there is no location member at all. After the three puts, lat, lon
        // and accuracy come back unchanged, and the float 12.5f compares exactly with delta 0
        // because 12.5 is representable.
        assertFalse(dynamicInfo().has("location"));
        PreferenceStore.putDouble(context, PreferenceStore.LOCATION_LATITUDE_KEY, 55.7558);
        PreferenceStore.putDouble(context, PreferenceStore.LOCATION_LONGITUDE_KEY, 37.6173);
        PreferenceStore.putFloat(context, PreferenceStore.LOCATION_ACCURACY_KEY, 12.5f);
        JSONObject location = dynamicInfo().getJSONObject("location");
        assertEquals(55.7558, location.getDouble("lat"), 0);
        assertEquals(37.6173, location.getDouble("lon"), 0);
        assertEquals(12.5, location.getDouble("accuracy"), 0);
    }

    @Test
    public void withLocationPermissionAndGpsThePlayServicesClientConnects() throws JSONException {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no location permission, building the request leaves the client null.
        // Once ACCESS_FINE_LOCATION is granted, the same call creates a client and starts
        // connecting it.
        dynamicInfo();
        assertNull("no permission", LocationTracker.googleApiClient);

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dynamicInfo();
        assertTrue(LocationTracker.googleApiClient.isConnecting());
    }

    @Test
    public void connectionTypeAndOperatorAreSent() throws JSONException {
        // isNull is true both when the key is absent and when it holds JSON null, so this passes
        // for either form of unknown.
        assertTrue("no permission: unknown", dynamicInfo().isNull("internetAccessType"));

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // An LTE mobile network is expected to map to CELLULAR_4G, with the raw network type sent
        // as well. The operator string is split into its first three characters as mcc and the
        // rest as mnc.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setNetworkOperator("25001");
        JSONObject info = dynamicInfo();
        assertEquals("CELLULAR_4G", info.getString("internetAccessType"));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, info.getInt("networkType"));
        assertEquals("250", info.getString("mcc"));
        assertEquals("01", info.getString("mnc"));

        // Each dynamicInfo call rebuilds the request, so switching the active network to Wi-Fi
        // shows up in the next call without any reset.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", dynamicInfo().getString("internetAccessType"));
    }
}
