package com.cyratro.sdk.webview;

import android.content.Context;

public final class OverlayWebView extends BaseWebView {

    public OverlayWebView(Context context) {

        super(context, 1, 1);

        setBackgroundColor(0x00000000);

    }
}
