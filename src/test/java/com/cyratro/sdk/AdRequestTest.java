/*
 * Checks the JSON body that AdRequest writes after Ads.init: the fixed fields, a uid that repeats
 * between requests, and the info parts. It also checks how values stored elsewhere show up in
 * later requests: the config version parsed by a BannerResponse, the install time, the activation
 * state and the advertising id. Each check writes a fresh request, so the body reflects the stored
 * state at that moment.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyratro.sdk.metrics.InstallInfo;
import com.cyratro.sdk.util.AdvertisingIdHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The request that Ads sends: what AdRequest writes (jobs 2, 7 and 9).
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, since the requests carry the "demo" key that is set here as "s".
        Ads.init(context, "demo");
    }

    /**
     * The request that Ads.requestAd would send now, as JSON.
     */
    static JSONObject writeRequest(Context context) throws JSONException {
        AdRequest request = new AdRequest(context);
        request.updateScreenSize();
        return new JSONObject(request.getBody());
    }

    static JSONObject info(JSONObject request, String part) throws JSONException {
        // "info" is carried as a JSON string rather than a nested object, so it is parsed a second
        // time before a part is picked out.
        return new JSONObject(request.getString("info")).getJSONObject(part);
    }

    @Test
    public void requestCarriesScreenPlacementUserAndTheStoredConfigVersion() throws JSONException {
        JSONObject request = writeRequest(context);
        assertEquals("b/get", request.getString("type"));
        assertEquals(320, request.getInt("w"));
        assertEquals(470, request.getInt("h"));
        assertEquals("APPOPEN", request.getString("spot"));
        assertEquals("demo", request.getString("s"));
        String userId = request.getString("uid");
        assertFalse(userId.isEmpty());
        // A second request must carry the same uid, so the id is made once and then reused.
        assertEquals(userId, writeRequest(context).getString("uid"));
        assertTrue(new JSONObject(request.getString("dynamic_info")).has("networkType"));
        assertEquals(320, info(request, "device").getInt("width"));
        assertEquals("US", info(request, "regional").getString("country"));
        JSONObject client = new JSONObject(request.getString("client"));
        assertEquals(105, client.getInt("versionCode"));
        // Before any answer has been parsed, configVersion is 0.
        assertEquals(0, client.getLong("configVersion"));

        // Parsing an answer with configVersion 7 (an empty banners array is enough) changes the
        // next request's value from 0 to 7.
        new BannerResponse(context) {
            @Override
            public void onBannersReceived(Banner[] banners) {
            }
        }.onResponse("{\"banners\": [], \"configVersion\": 7}");
        client = new JSONObject(writeRequest(context).getString("client"));
        assertEquals(7, client.getLong("configVersion"));
    }

    @Test
    public void installTimeIsKeptFromTheFirstRunAndActivateOnlyForTwoImpressions() throws Exception {
        // No install time has been recorded yet, so the field reads 0.
        assertEquals(0, info(writeRequest(context), "install").getLong("installMillis"));
        long before = System.currentTimeMillis();
        InstallInfo.recordInstallTime(context);
        long installMillis = info(writeRequest(context), "install").getLong("installMillis");
        assertTrue(installMillis >= before && installMillis <= System.currentTimeMillis());
        // The 5 ms pause gives a second recording a later clock value, yet installMillis must stay
        // at the first one.
        Thread.sleep(5);
        InstallInfo.recordInstallTime(context);
        assertEquals(installMillis, info(writeRequest(context), "install").getLong("installMillis"));

        // activate is true before any state is set and at state 1, and false at state 2. Asking
        // for state 3 leaves the stored state at 2.
        assertTrue(info(writeRequest(context), "install").getBoolean("activate"));
        InstallInfo.setActivateState(context, 1);
        assertTrue(info(writeRequest(context), "install").getBoolean("activate"));
        InstallInfo.setActivateState(context, 2);
        assertFalse(info(writeRequest(context), "install").getBoolean("activate"));
        InstallInfo.setActivateState(context, 3);
        assertEquals(2, InstallInfo.getActivateState(context));
    }

    @Test
    public void advertisingIdComesFromTheHelper() throws JSONException {
        // Robolectric has no Play services app: the fetch that Ads.init started fails, and the
        // helper stops waiting for an id.
        assertEquals((Integer) AdvertisingIdHelper.State.UNAVAILABLE, AdsExample.idleUntil(
                () -> AdvertisingIdHelper.isResolved() ? AdvertisingIdHelper.getState() : null));
        // With no id available, adId is JSON null and adIdFlag is false.
        JSONObject device = info(writeRequest(context), "device");
        assertTrue(device.isNull("adId"));
        assertFalse(device.getBoolean("adIdFlag"));

        // The helper's static fields are set by reflection as a finished fetch would set them. The
        // request copies the id into adId and limitAdTracking into adIdFlag.
        ReflectionHelpers.setStaticField(AdvertisingIdHelper.class, "advertisingId", "38400000-8cf0-11bd-b23e-10b96e40000d");
        ReflectionHelpers.setStaticField(AdvertisingIdHelper.class, "limitAdTracking", true);
        device = info(writeRequest(context), "device");
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", device.getString("adId"));
        assertTrue(device.getBoolean("adIdFlag"));
    }
}
