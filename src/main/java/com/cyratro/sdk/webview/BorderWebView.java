/*
 * Transparent web view that hosts the border layout page and acts as its bridge. It exposes itself
 * as Border, the overlay view as Close and the ad view as Banner to page JavaScript. This lets the
 * border page call the setSize, setPosition and repaint methods of all three views. getInfo gives
 * that page the banner and screen geometry in density-independent units.
 */
package com.cyratro.sdk.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cyratro.sdk.util.Display;

import org.json.JSONException;
import org.json.JSONObject;

public final class BorderWebView extends BaseWebView {

    private final PageView.Listener listener;
    private final float bannerWidth;
    private final float bannerHeight;

    public BorderWebView(Context context, View overlayView, View adView, PageView.Listener listener, int bannerWidth, int bannerHeight) {

        super(context, bannerWidth, bannerHeight);

        this.listener = listener;
        this.bannerWidth = bannerWidth;
        this.bannerHeight = bannerHeight;

        setBackgroundColor(Color.TRANSPARENT);
        addJavascriptInterface(this, "Border");
        addJavascriptInterface(overlayView, "Close");
        addJavascriptInterface(adView, "Banner");

    }

    /**
     * Returning false turns off over-scroll for this view.
     */
    @Override
    protected final boolean overScrollBy(int deltaX,
            int deltaY,
            int scrollX,
            int scrollY,
            int scrollRangeX,
            int scrollRangeY,
            int maxOverScrollX,
            int maxOverScrollY,
            boolean isTouchEvent) {
        return false;
    }

    @JavascriptInterface
    public final void setAnimationId(int id) {

    }

    /**
     * Divides pixel values by density and centres the banner. With a 720 by 1280 window, density 2
     * and a 320 by 480 banner, it reports a banner of 160 by 240, a screen of 360 by 640, top
     * (1280-480)/2/2 = 200 and left (720-320)/2/2 = 100.
     */
    @JavascriptInterface
    public final String getInfo() throws JSONException {

        DisplayMetrics metrics = Display.getDisplayMetrics(getContext());

        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;

        float windowRatio = getContext().getResources().getDisplayMetrics().density;

        JSONObject object = new JSONObject();
        object.put("bannerWidth", this.bannerWidth / this.density);
        object.put("bannerHeight", this.bannerHeight / this.density);
        object.put("screenWidth", windowWidth / this.density);
        object.put("screenHeight", windowHeight / this.density);
        object.put("top", (windowHeight - this.bannerHeight) / 2.0f / this.density);
        object.put("left", (windowWidth - this.bannerWidth) / 2.0f / this.density);
        // ratio is the display density read again, the same value as the density field.
        object.put("ratio", windowRatio);

        return object.toString();

    }

    @JavascriptInterface
    public final float getRatio() {

        return getContext().getResources().getDisplayMetrics().density;

    }

}
