package com.cyratro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The SDK as a host app uses it, under Robolectric, against the stand-in ad server:
 * <pre>
 * java stubs/AdServer.java 8080 stubs/inventory.json
 * mvn test -Dtest=AdsExample -Dcom.cyratro.sdk.baseUrl=http://localhost:8080/
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    @Test
    public void showAnAd() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ads.init(host, "demo");
        Ads.setAdListener(listener(System.out::println));
        Ads.requestAd();

        Intent adIntent = idleUntil(() -> shadowOf(host).getNextStartedActivity());
        if (adIntent == null) {
            System.out.println("no ad was opened");
            return;
        }
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        finishLoading(ad);
        ad.onBackPressed();
    }

    /**
     * A listener that hands the name of each callback to the sink.
     */
    static AdListener listener(Consumer<String> sink) {
        return new AdListener() {
            public void onAdReady() {
                sink.accept("onAdReady");
            }

            public void onBannerClick() {
                sink.accept("onBannerClick");
            }

            public void onAdError() {
                sink.accept("onAdError");
            }

            public void onAdClose() {
                sink.accept("onAdClose");
            }

            public void onNoAd() {
                sink.accept("onNoAd");
            }
        };
    }

    /**
     * Runs the main looper until the check gives something, for at most ten seconds; null then.
     */
    static <T> T idleUntil(Supplier<T> check) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = check.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The views of the ad's page: border, content (the banner) and the overlay on top.
     */
    static WebView pageView(AdActivity ad, int index) {
        ViewGroup content = ad.findViewById(android.R.id.content);
        ViewGroup page = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        return (WebView) page.getChildAt(index);
    }

    /**
     * Ends the loading of each view, as a device's WebView does: the border, then the overlay that
     * it loads, then the banner that the overlay loads.
     */
    static void finishLoading(AdActivity ad) {
        for (int index : new int[] {0, 2, 1}) {
            WebView view = pageView(ad, index);
            shadowOf(view).getWebViewClient().onPageFinished(view, null);
        }
    }
}
