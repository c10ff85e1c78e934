/*
 * Web view base that lets page JavaScript size and place the view. setSize and setPosition take
 * density-independent values, scale them by display density into the width, height, posX and posY
 * fields, and call repaint. repaint posts sizeUpdater to a main-looper Handler, which writes the
 * stored size into the layout params and the position into the view. The constructor sets the
 * initial size in pixels and turns on JavaScript.
 */
package com.cyratro.sdk.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    private final Handler handler;
    private float width;
    private float height;
    private float posX;
    private float posY;

    protected final float density;
    
    /**
     * Runs on the main thread. When the view has no layout params yet, only the position is
     * applied and the size waits for a later run.
     */
    protected Runnable sizeUpdater = new Runnable() {
        public final void run() {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = (int) width;
                params.height = (int) height;
                setLayoutParams(params);
            }
            
            setX(posX);
            setY(posY);
            invalidate();
        }
    };
    
    /**
     * Width and height are taken as pixels here, unlike setSize, which multiplies by density.
     */
    public BaseWebView(Context context, int width, int height) {
        
        super(context);

        this.width = width;
        this.height = height;

        this.density = context.getResources().getDisplayMetrics().density;

        this.handler = new Handler(Looper.getMainLooper());
        
        this.setPadding(0, 0, 0, 0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.getSettings().setJavaScriptEnabled(true);
        this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        this.setWebChromeClient(new WebChromeClient());
        
        // Remote debugging of web contents is switched on only for debuggable app builds on KitKat
        // or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
    
    /**
     * Example: with density 2, setSize(160, 240) stores 320 by 480 pixels.
     */
    @JavascriptInterface
    public void setSize(float width, float height) {
        this.height = density * height;
        this.width = density * width;
        
        repaint();
    }

    private void positionCloseButton() {
        String name = getClass().getSimpleName();
        if(name.equals("CloseHtml")) {
            setX(1062.0f);
            setY(58.0f);
        }
    }

    @JavascriptInterface
    public void setPosition(float x, float y) {
        this.posY = density * y;
        this.posX = density * x;
        
        repaint();
    }
    
    /**
     * JavaScript interface methods are called off the main thread, so the view update is posted to
     * the main-looper handler rather than done here.
     */
    @JavascriptInterface
    public void repaint() {
        handler.post(sizeUpdater);
    }
    
}
