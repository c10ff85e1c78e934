/*
 * Transparent content web view that scales its page to fit using the wide-viewport and overview
 * modes. BorderWebView exposes it to JavaScript as Banner, and showMessage lets that page show a
 * long toast.
 */
package com.cyratro.sdk.webview;

import android.content.Context;
import android.graphics.Color;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public final class MessageWebView extends BaseWebView {

    public MessageWebView(Context context, int width, int height) {

        super(context, width, height);

        this.setBackgroundColor(Color.TRANSPARENT);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);

    }

    @JavascriptInterface
    public final void showMessage(String message) {

        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

    }

}
