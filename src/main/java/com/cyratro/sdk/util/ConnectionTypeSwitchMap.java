package com.cyratro.sdk.util;

import com.cyratro.sdk.util.ClassUtils.ConnectionType;

/**
 * Maps a {@linkplain ConnectionType} value less one to the case that ConnectionInfo writes:
 * 1 WIFI, 2 CELLULAR_2G, 3 CELLULAR_3G, 4 CELLULAR_4G, 0 for any other.
 */
public final class ConnectionTypeSwitchMap {

    public static final int[] connectionTypeSwitchMap = new int[ConnectionType.CELLULAR_4G];

    static {
        connectionTypeSwitchMap[ConnectionType.WIFI - 1] = 1;
        connectionTypeSwitchMap[ConnectionType.CELLULAR_2G - 1] = 2;
        connectionTypeSwitchMap[ConnectionType.CELLULAR_3G - 1] = 3;
        connectionTypeSwitchMap[ConnectionType.CELLULAR_4G - 1] = 4;
    }

    private ConnectionTypeSwitchMap() {
    }
}
