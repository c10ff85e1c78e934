/*
 * Reads the default display's metrics through the WindowManager, and getScreenSize reduces them to
 * a Point of pixels.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class Display {

    private Display() {
    }

    /**
     * Metrics of the default display.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Size of the default display in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        // Width and height follow the current rotation: a 1080x1920 portrait display gives (1080,
        // 1920), and the same display in landscape gives (1920, 1080).
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
