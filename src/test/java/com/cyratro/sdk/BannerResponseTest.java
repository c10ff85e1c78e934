/*
 * Feeds raw answers to a BannerResponse and checks the Banner array passed to onBannersReceived.
 * It covers the field mapping, fallbacks for missing or "null" values, entries that are not
 * objects, and a round trip through a Parcel. It also checks that answers without banners, or that
 * are not JSON, are dropped and leave configVersion alone.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.cyratro.sdk.util.IntentUtils.LinkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * How the server's answer becomes banners (job 2).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerResponseTest {

    /**
     * Set by the callback, and still null when an answer is dropped.
     */
    private Banner[] received;

    private final BannerResponse response = new BannerResponse(RuntimeEnvironment.getApplication()) {
        @Override
        public void onBannersReceived(Banner[] banners) {
            received = banners;
        }
    };

    @Test
    public void answerBecomesBannersWithFallbacks() {
        // Four entries: a full banner, one with JSON null and the text "null", one with the
        // unknown open type "sideways", and a plain string.
        response.onResponse("{\"configVersion\": 3, \"banners\": ["
                + "{\"id\": 7, \"bannerType\": \"android_fullscreen\", \"openType\": \"INTERNAL\","
                + " \"url\": \"https://www.example.com/\", \"html\": \"<p>ad</p>\", \"bundle\": \"com.example.game\","
                + " \"title\": \"null\", \"openUrlsFromHtml\": true, \"contentWidth\": 300, \"contentHeight\": 250,"
                + " \"trackingPixelUrl\": [\"https://t.example.com/1\", \"https://t.example.com/2\"],"
                + " \"externalUrls\": [\"shop.example.com\"]},"
                + "{\"bannerType\": \"ANDROID_LINK\", \"openType\": \"null\", \"bundle\": \"null\", \"url\": null},"
                + "{\"bannerType\": \"ANDROID_SQUARE\", \"openType\": \"sideways\"},"
                + "\"not a banner\"]}");

        assertEquals(4, received.length);
        Banner first = received[0];
        assertEquals(7, first.bannerId);
        assertEquals(BannerType.Placement.Fullscreen, first.type);
        assertEquals(LinkType.Internal, first.openType);
        assertEquals("https://www.example.com/", first.url);
        assertEquals("<p>ad</p>", first.html);
        assertEquals("com.example.game", first.bundle);
        // The text "null" for title reads as Java null.
        assertNull(first.title);
        assertTrue(first.openUrlsFromHtml);
        assertEquals(300, first.contentWidth);
        assertEquals(Arrays.asList("https://t.example.com/1", "https://t.example.com/2"), first.trackingPixelUrls);
        // The answer's single entry is followed by "googleads.g.doubleclick.net/aclk", which
        // parsing appends.
        assertEquals(Arrays.asList("shop.example.com", "googleads.g.doubleclick.net/aclk"), first.externalUrls);

        Banner link = received[1];
        assertEquals(LinkType.External, link.openType);
        // openType "null" gives External here, while "sideways" below gives null. A "null" bundle
        // becomes "com.cyratro.sdk".
        assertEquals("com.cyratro.sdk", link.bundle);
        assertNull(link.url);
        assertNull(received[2].openType);
        assertEquals(BannerType.Placement.Square, received[2].type);
        // An entry that is not an object keeps its slot as null, so indices match the answer.
        assertNull(received[3]);
        assertEquals(3, response.configVersion);
    }

    @Test
    public void aBannerWithNoKnownTypeOrOpenTypeCrossesAParcel() {
        response.onResponse("{\"configVersion\": 1, \"banners\": ["
                + "{\"bannerType\": \"ANDROID_SQUARE\", \"openType\": \"sideways\"}, {\"id\": 9}]}");
        for (Banner banner : received) {
            Parcel parcel = Parcel.obtain();
            banner.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Banner copy = Banner.CREATOR.createFromParcel(parcel);
            // type and openType may be null, and both must come back null from the parcel. The
            // {"id": 9} entry has no bannerType, so its type is null.
            assertEquals(banner.type, copy.type);
            assertEquals(banner.openType, copy.openType);
            assertEquals(banner.bannerId, copy.bannerId);
        }
        assertNull(received[1].type);
    }

    @Test
    public void answerWithoutBannersOrNotJsonIsDropped() {
        // Without a banners array nothing is delivered and configVersion 4 is not taken. The
        // non-JSON body throws nothing out of onResponse.
        response.onResponse("{\"configVersion\": 4}");
        response.onResponse("<html>bad gateway</html>");
        assertNull(received);
        assertEquals(0, response.configVersion);
    }
}
