package com.cyratro.sdk.metrics;

import android.content.Context;

/**
 * Country, locale and local time of the device, filled in when a request is written.
 */
public final class RegionalInfo {

    public String country = "";
    public String locale = "";
    public String localTime = "";
    public final Context context;

    public RegionalInfo(Context context) {
        this.context = context;
    }
}
