/*
 * Drives Ads as a host app does, against the local server that setUp starts. A request opens
 * AdActivity with the first banner. isReady is false during a request and without a network, and
 * an empty answer calls onNoAd. A shown ad fires onAdReady once, opens links on a tap or on a
 * matching request, and closes on the back key, an overlay tap or a back press. Callback names
 * collect in events, and the server's log of GET /pixel lines shows when an ad counts as shown.
 */
package com.cyratro.sdk;

import static com.cyratro.sdk.AdsExample.finishLoading;
import static com.cyratro.sdk.AdsExample.idleUntil;
import static com.cyratro.sdk.AdsExample.pageView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cyratro.sdk.metrics.InstallInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Jobs 1 to 5 through {@linkplain Ads} as a host app calls it, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * A copy-on-write list lets callbacks append, from any thread, while assertions read it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with the "demo" key and a listener that records callback names in
        // order.
        Ads.init(host, "demo");
        Ads.setAdListener(AdsExample.listener(events::add));
    }

    private Intent awaitAdActivity() {
        return idleUntil(() -> shadowOf(host).getNextStartedActivity());
    }

    private AdActivity showAd() {
        // The pixel count from before the request lets showAd wait until at least one new GET
        // /pixel reaches the server. That happens after finishLoading has ended the page loads.
        long pixels = server.count("GET /pixel");
        Ads.requestAd();
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, awaitAdActivity()).setup().get();
        finishLoading(ad);
        assertNotNull(idleUntil(() -> server.count("GET /pixel") > pixels ? true : null));
        return ad;
    }

    private static MotionEvent touch(int action, float x) {
        // Down and event time are 0 and y is fixed at 10, so only the action and x vary between
        // calls.
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    @Test
    public void requestOpensAdActivityWithTheFirstBanner() {
        // isReady becomes false as soon as requestAd is called, and true again once the activity
        // intent has been sent.
        assertTrue(Ads.isReady());
        Ads.requestAd();
        assertFalse("a request is in flight", Ads.isReady());

        Intent intent = awaitAdActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        Banner banner = intent.getParcelableExtra(Banner.class.getCanonicalName());
        assertEquals("https://www.example.com/", banner.url);
        assertEquals(BannerType.Placement.Fullscreen, banner.type);
        assertTrue(server.lastRequest().contains("\"s\":\"demo\""));
        assertTrue(Ads.isReady());

        // Re-initialising with the Application context checks the other launch path, because
        // Android needs NEW_TASK when an activity is started from a context that is not an
        // Activity.
        Ads.init(host.getApplication(), "demo");
        Ads.requestAd();
        intent = awaitAdActivity();
        assertTrue("no activity to start from: a new task", (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void isReadyDropsAStaleFlagAndNeedsTheNetwork() {
        Ads.requestAd();
        assertFalse(Ads.isReady());
        // Moving lastRequestTime back 61 s, past the 60 s limit, makes isReady drop the in-flight
        // flag. The request itself still goes on to open the activity.
        Ads.lastRequestTime = new Date(System.currentTimeMillis() - 61000);
        assertTrue("a flag older than 60 s is dropped", Ads.isReady());
        assertNotNull(awaitAdActivity());

        // The permission is granted so that the missing active network set next is seen. isReady
        // is then false even though no request is in flight.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Ads.isReady());
    }

    @Test
    public void anEmptyAnswerCallsOnNoAd() {
        // With this key the server answers with no banners: onNoAd fires, no activity starts, and
        // the in-flight flag is cleared.
        Ads.init(host, "no-banners-here");
        Ads.requestAd();
        assertNotNull(idleUntil(() -> events.contains("onNoAd") ? true : null));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(Ads.isReady());
    }

    @Test
    public void showingCallsOnAdReadyTracksOnceAndCountsTheActivation() throws InterruptedException {
        AdActivity ad = showAd();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.getRequestedOrientation());
        assertEquals(Arrays.asList("onAdReady"), events);
        // The first shown ad raises the activation state to 1. AdRequestTest shows that a request
        // still sends activate as true at that state.
        assertEquals(1, InstallInfo.getActivateState(host));

        long pixels = server.count("GET /pixel");
        // A repeated onPageFinished on the banner must not repeat onAdReady, the pixel or the
        // activation count. The 300 ms sleep gives a late pixel request time to reach the server.
        WebView banner = pageView(ad, 1);
        shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
        Thread.sleep(300);
        assertEquals(Arrays.asList("onAdReady"), events);
        assertEquals(pixels, server.count("GET /pixel"));
        assertEquals(1, InstallInfo.getActivateState(host));
    }

    @Test
    public void aTapOnTheBannerOpensItsUrlAndASwipeDoesNot() {
        IntentUtilsTest.installActivity(host, IntentUtilsTest.BROWSER, 0, "https");
        AdActivity ad = showAd();
        WebView banner = pageView(ad, 1);

        // A down at x 10 followed by a move and an up at x 100 is a swipe and opens nothing. A
        // down at 10 and an up at 12 counts as a tap.
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        assertNull(shadowOf(host).getNextStartedActivity());

        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12));
        // The tap opens the banner's url in the installed browser, reports onBannerClick and
        // finishes the ad.
        assertEquals("https://www.example.com/", shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("onAdReady", "onBannerClick"), events);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aRequestedUrlMatchingExternalUrlsIsOpenedInstead() {
        IntentUtilsTest.installActivity(host, IntentUtilsTest.BROWSER, 0, "https");
        AdActivity ad = showAd();
        WebView banner = pageView(ad, 1);

        // The demo banner's externalUrls entry "?adurl=" is a fragment, not a regular expression.
        shadowOf(banner).getWebViewClient().shouldInterceptRequest(banner, request("https://cdn.example.com/ad.png"));
        // A resource URL that contains no externalUrls entry loads as usual: nothing opens and the
        // ad stays up.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(ad.isFinishing());

        String click = "https://googleads.g.doubleclick.net/aclk?adurl=https://shop.example.com/";
        // The URL contains "?adurl=", so it is opened outside instead, reported as a click, and
        // the ad finishes.
        shadowOf(banner).getWebViewClient().shouldInterceptRequest(banner, request(click));
        assertEquals(click, shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("onAdReady", "onBannerClick"), events);
        assertTrue(ad.isFinishing());
    }

    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so the client under test may only call
        // getUrl on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void backKeyOverlayTapAndBackPressCloseTheAd() {
        AdActivity ad = showAd();
        // A WebView hands keys to its Chromium delegate, which Robolectric lacks: the view's key
        // listener is called as that delegate would.
        WebView banner = pageView(ad, 1);
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(banner, "getListenerInfo"), "mOnKeyListener");
        // An ACTION_UP of KEYCODE_BACK is enough to close the ad and report onAdClose.
        keys.onKey(banner, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("onAdReady", "onAdClose"), events);
        assertTrue(ad.isFinishing());

        ad = showAd();
        // Index 2 is the overlay, which the layout page shrinks to the close button. A single up
        // on it closes the ad.
        pageView(ad, 2).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        assertTrue(ad.isFinishing());

        ad = showAd();
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        // Each of the three ways adds exactly one onAdReady and one onAdClose, in order.
        assertEquals(Arrays.asList("onAdReady", "onAdClose", "onAdReady", "onAdClose", "onAdReady", "onAdClose"), events);
    }
}
