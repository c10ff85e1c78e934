/*
 * Builds an HTML ad page from three web views stacked in one FrameLayout: the border view at the
 * bottom, the banner content view in the middle and the overlay view on top. Loading runs as a
 * chain. When the border layout page finishes, the overlay loads the background page; when that
 * finishes, the content view loads the banner HTML. The first finished content load marks the page
 * loaded and reports the tracking URLs. Touches, back keys and URL requests from the views become
 * Listener calls, and destroy tears the web views down.
 */
package com.cyratro.sdk.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyratro.sdk.AdHtmlTemplates;
import com.cyratro.sdk.Banner;

import java.util.regex.PatternSyntaxException;

public final class HtmlPageView extends PageView {

    /**
     * Reset by createView and set by the content client's first onPageFinished; volatile so
     * isLoaded reads the latest value on any thread.
     */
    volatile boolean loaded = false;
    
    OverlayWebView topView;
    MessageWebView contentView;
    Banner banner;
    /**
     * Shared with SwipeListener: cleared on each touch down and set once the finger moves past
     * touchSlop.
     */
    boolean touchMoved;
    
    private BorderWebView borderView;
    private volatile FrameLayout container;

    private View.OnKeyListener keyListener = new BackKeyListener();

    public HtmlPageView(Listener listener) {

        super(listener);

    }

    /**
     * Pauses the view and detaches both clients before destroy runs.
     */
    private static void clearWebView(WebView webView) {

        webView.onPause();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();

    }

    @Override
    public final FrameLayout createView(Context context, Banner banner) {

        this.banner = banner;
        this.loaded = false;

        // A zero size from the banner falls back to 320 by 480.
        final int contentWidth = this.banner.contentWidth == 0 ? 320 : this.banner.contentWidth;
        final int contentHeight = this.banner.contentHeight == 0 ? 480 : this.banner.contentHeight;

        this.topView = new OverlayWebView(context);
        this.topView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // Third step of the load chain: the banner HTML loads into the content view only
                // after the overlay's background page has finished.
                contentView.loadDataWithBaseURL(null, HtmlPageView.this.banner.html, "text/html", "UTF-8", null);

            }
        });
        this.topView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // the top view consumes all touches; releasing a touch
                // is treated like pressing the back button
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onBackPressed();
                }
                return true;
            }
        });
        this.topView.setOnKeyListener(keyListener);

        // Full size at first. A repaint of the overlay writes its stored size into these same
        // params, which is 1 by 1 pixel until JavaScript calls setSize.
        FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topLayoutParams.setMargins(0, 0, 0, 0);

        // Get the html template for page background
        final String backgroundHtml = AdHtmlTemplates.getBackgroundHtml();

        this.contentView = new MessageWebView(context, contentWidth, contentHeight);
        this.contentView.setOnKeyListener(keyListener);

        // API 21 and later get the WebResourceRequest form of shouldInterceptRequest; older
        // versions use the String form. Both clients extend PageWebViewClient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.contentView.setWebViewClient(contentClient);
        } else {
            this.contentView.setWebViewClient(fallbackClient);
        }

        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);

        // With openUrlsFromHtml, taps go to the page, whose link navigations reach
        // shouldOverrideUrlLoading. Only move events are consumed, which stops the page from
        // scrolling. Otherwise the whole banner is a click target handled by SwipeListener.
        if (this.banner.openUrlsFromHtml) {
            this.contentView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        } else {
            this.contentView.setOnTouchListener(this.touchListener);
        }

        // The border view receives the overlay and content views so that its page can drive them
        // through the Close and Banner JavaScript names.
        this.borderView = new BorderWebView(context, this.topView, this.contentView, this.listener, contentWidth, contentHeight);
        // Second step of the load chain, started when the border layout page finishes.
        this.borderView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // Load html template for background
                topView.loadDataWithBaseURL(null, backgroundHtml, "text/html", "UTF-8", null);

            }
        });
        this.borderView.setOnKeyListener(keyListener);

        FrameLayout.LayoutParams borderLayoutParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);

        // Get the html template for page border
        final String borderHtml = AdHtmlTemplates.getLayoutHtml();

        // Start timers
        this.topView.onResume();
        this.contentView.onResume();
        this.borderView.onResume();
        // resumeTimers acts on every WebView in the process, not only on the border view.
        this.borderView.resumeTimers();

        FrameLayout containerView = new FrameLayout(context);
        // The order of addView sets the stacking: border at the bottom, content above it, overlay
        // on top.
        containerView.addView(this.borderView, borderLayoutParams);
        containerView.addView(this.contentView, contentLayoutParams);
        containerView.addView(this.topView, topLayoutParams);

        // Load html template for page border
        this.borderView.loadDataWithBaseURL(null, borderHtml, "text/html", "UTF-8", null);

        this.container = containerView;

        return containerView;

    }

    @Override
    public final void onFocus() {

        // Focus goes to the overlay so that back keys reach its BackKeyListener. Nothing happens
        // before createView or after destroy.
        if (this.contentView != null && this.topView != null) {

            this.topView.requestFocus();

        }

    }

    @Override
    public final void destroy() {

        // A missing view means the page was never built or was already destroyed, so only the
        // references are cleared; repeated calls just reset the fields again.
        if (this.topView == null || this.contentView == null || this.borderView == null) {

            this.topView = null;
            this.contentView = null;
            this.borderView = null;

            return;

        }

        try {

            // The views are removed from the container before each one is destroyed.
            if (this.container != null) {

                this.container.removeAllViews();

            }

            clearWebView(this.contentView);
            clearWebView(this.topView);
            clearWebView(this.borderView);

        } catch (Exception e) {

            // Eat up all errors

        }

        this.topView = null;
        this.contentView = null;
        this.borderView = null;

    }

    @Override
    public final boolean isLoaded() {

        return this.loaded;

    }

    /**
     * Treats a touch as a click only if it never moves more than touchSlop (30 pixels) on either
     * axis from where it went down. For example, down at (100, 100) and up after a move to (120,
     * 125) is a click, while a move to (140, 100) is not, because 40 > 30.
     */
    private final class SwipeListener implements View.OnTouchListener {

        private float startX;
        private float startY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View view, MotionEvent event) {

            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    touchMoved = false;
                    this.startX = event.getX();
                    this.startY = event.getY();

                    // Consuming the down event keeps the following move and up events coming to
                    // this listener.
                    return true;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (Math.abs(this.startX - event.getX()) > touchSlop) {

                        touchMoved = true;

                    }

                    if (Math.abs(this.startY - event.getY()) > touchSlop) {

                        touchMoved = true;

                    }

                    return true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (banner != null) {

                        if (!touchMoved) {

                            listener.onClick(banner);

                        }

                    }

                }
            } catch (Throwable ignored) {

            }

            // Up, cancel and any other action return false, and errors thrown above are ignored.
            return false;

        }

    }

    private final class BackKeyListener implements View.OnKeyListener {

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {

            // Reports onBackPressed for each back key event, down and up alike, since the action
            // is not checked, and consumes it; other keys pass through.
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK: {

                    listener.onBackPressed();

                    return true;

                }

            }

            return false;
        }
    }

    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Only the first finished load after createView reports onPageLoaded and the tracking
            // pixels, even if onPageFinished fires again.
            if (!loaded) {

                loaded = true;
                listener.onPageLoaded();
                listener.onTrackingUrls(banner.trackingPixelUrls);

            }

        }

        /**
         * Every navigation in the content view is cancelled and handed to the listener, so the
         * content view never leaves the banner HTML.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            listener.onUrlRequested(banner, url);

            return true;

        }
    }

    /**
     * A distance in raw pixels, not scaled by density.
     */
    private final int touchSlop = 30;
    private View.OnTouchListener touchListener = new SwipeListener();

    /**
     * Runs for every resource the page loads, not just navigations. Matching URLs are reported to
     * the listener and still load normally through super.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private WebViewClient contentClient = new PageWebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            if (matchesUrlPattern(url)) {
                listener.onUrlRequested(banner, url);
            }

            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * The same check for versions before API 21, which pass only the URL string.
     */
    private WebViewClient fallbackClient = new PageWebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (matchesUrlPattern(url)) {
                listener.onUrlRequested(banner, url);
            }

            return super.shouldInterceptRequest(view, url);
        }
    };

    /**
     * A pattern matches either as a plain substring or as a regular expression over the whole URL.
     * The substring test runs first, so an invalid regex such as "[ad" still matches URLs that
     * contain it; otherwise its PatternSyntaxException moves on to the next pattern. With a null
     * list or no matching pattern, the result is false.
     */
    protected final boolean matchesUrlPattern(String url) {

        if (banner.externalUrls != null) {
            for (String pattern : banner.externalUrls) {
                try {
                    if (url.contains(pattern) || url.matches(pattern)) {
                        return true;
                    }
                } catch (PatternSyntaxException e) {
                    // not a regular expression: only the fragment check applies
                }
            }
        }

        return false;
    }
}
