/*
 * Transparent web view with a 1 by 1 pixel initial size, used as HtmlPageView's top layer.
 */
package com.cyratro.sdk.webview;

import android.content.Context;
import android.graphics.Color;

public final class OverlayWebView extends BaseWebView {

    public OverlayWebView(Context context) {

        super(context, 1, 1);

        setBackgroundColor(Color.TRANSPARENT);

    }
}
