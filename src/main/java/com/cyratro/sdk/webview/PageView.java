/*
 * Base for a page that builds its view from a Banner and reports events through its Listener.
 * Subclasses must create and destroy the view. onFocus does nothing and isLoaded reports true
 * unless a subclass overrides them.
 */
package com.cyratro.sdk.webview;

import android.content.Context;
import android.widget.FrameLayout;

import com.cyratro.sdk.Banner;

import java.util.List;

public abstract class PageView {

    public PageView(Listener listener) {

        this.listener = listener;

    }

    public abstract FrameLayout createView(Context context, Banner banner);

    public void onFocus() {

    }

    public abstract void destroy();

    public boolean isLoaded() {

        return true;
    }

    public interface Listener {

        public void onPageLoaded();

        public void onTrackingUrls(List<String> list);

        public void onClick(Banner banner);

        public void onUrlRequested(Banner banner, String url);

        public void onDismiss();

        public void onBackPressed();

        public void onError();

    }

    protected final Listener listener;

}
