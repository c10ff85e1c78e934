package com.cyratro.sdk.util;

import android.content.Context;
import android.webkit.WebSettings;

public final class UserAgentHelper {

    private UserAgentHelper() {
    }

    /**
     * The default user agent of the device's WebView.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
