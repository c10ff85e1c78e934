/*
 * Checks the JavaScript bridges that an AdActivity sets up on its page views for a fullscreen
 * banner. It covers which objects each view exposes, the layout JSON the border view reports, how
 * size and position calls are scaled and applied on the main looper, and that a banner message
 * becomes a toast. Every test runs on a fresh activity built in setUp.
 */
package com.cyratro.sdk;

import static com.cyratro.sdk.AdsExample.pageView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.cyratro.sdk.util.IntentUtils;
import com.cyratro.sdk.webview.BaseWebView;
import com.cyratro.sdk.webview.BorderWebView;
import com.cyratro.sdk.webview.MessageWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * What the templates and banners call from JavaScript (job 10), on a 1280x720 px screen of
 * density 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class JavascriptBridgeTest {

    private AdActivity ad;

    @Before
    public void setUp() {
        // A 320x480 px fullscreen banner; on this density-2 screen the border reports it as
        // 160x240.
        Banner banner = new Banner();
        banner.type = BannerType.Placement.Fullscreen;
        banner.openType = IntentUtils.LinkType.External;
        banner.html = "<p>ad</p>";
        banner.contentWidth = 320;
        banner.contentHeight = 480;
        // The banner travels as an extra keyed by Banner's canonical name, and setup() drives the
        // activity through its lifecycle so the page views exist before any test reads them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra(Banner.class.getCanonicalName(), banner);
        ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void borderTellsTheLayoutWhereTheBannerGoes() throws JSONException {
        // Views are taken by index: the test expects index 0 to be the border, with the views at 1
        // and 2 registered on it as the Banner and Close interfaces.
        BorderWebView border = (BorderWebView) pageView(ad, 0);
        assertSame(pageView(ad, 1), shadowOf(border).getJavascriptInterface("Banner"));
        assertSame(pageView(ad, 2), shadowOf(border).getJavascriptInterface("Close"));
        assertSame(border, shadowOf(border).getJavascriptInterface("Border"));

        JSONObject info = new JSONObject(border.getInfo());
        assertEquals(160, info.getDouble("bannerWidth"), 0);
        assertEquals(240, info.getDouble("bannerHeight"), 0);
        assertEquals(640, info.getDouble("screenWidth"), 0);
        assertEquals(360, info.getDouble("screenHeight"), 0);
        // The banner is expected centred: left = (640 - 160) / 2 = 240 and top = (360 - 240) / 2 =
        // 60.
        assertEquals(240, info.getDouble("left"), 0);
        assertEquals(60, info.getDouble("top"), 0);
        assertEquals(2, info.getDouble("ratio"), 0);
        assertEquals(2, border.getRatio(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.getRequestedOrientation());
    }

    @Test
    public void setSizeAndSetPositionTakeEffectOnTheMainLooper() {
        WebView close = pageView(ad, 2);
        ((BaseWebView) close).setSize(56, 28);
        ((BaseWebView) close).setPosition(400, 60);
        // Both calls are posted rather than applied at once, so nothing moves until the main
        // looper runs.
        assertEquals(0, close.getX(), 0);

        shadowOf(Looper.getMainLooper()).idle();
        // Arguments are multiplied by the ratio 2: 56x28 becomes 112x56 and position (400, 60)
        // becomes (800, 120).
        assertEquals(112, close.getLayoutParams().width);
        assertEquals(56, close.getLayoutParams().height);
        assertEquals(800, close.getX(), 0);
        assertEquals(120, close.getY(), 0);
    }

    @Test
    public void theBannerShowsAMessageAsAToast() {
        ((MessageWebView) pageView(ad, 1)).showMessage("Saved to your list");
        assertEquals("Saved to your list", ShadowToast.getTextOfLatestToast());
    }
}
