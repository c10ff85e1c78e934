package com.cyratro.sdk.metrics;

import android.content.Context;

/**
 * The device, install and regional facts that a request carries in "info".
 */
public final class InfoCollector {

    public final DeviceInfo deviceInfo;
    public final InstallInfo installInfo;
    public final RegionalInfo regionalInfo;

    public InfoCollector(Context context) {
        deviceInfo = new DeviceInfo(context);
        installInfo = new InstallInfo(context);
        regionalInfo = new RegionalInfo(context);
    }
}
