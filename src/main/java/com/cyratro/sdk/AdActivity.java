/*
 * Shows one Banner full screen: onCreate takes it from the launching Intent, locks the orientation
 * to the current screen shape and puts the view made by an HtmlPageView into a FrameLayout. The
 * listener given to HtmlPageView sends page events back to Ads. Click, URL, dismiss and page back
 * events each destroy adView and finish the activity. Load and tracking events only notify Ads.
 */
package com.cyratro.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyratro.sdk.util.Display;
import com.cyratro.sdk.webview.HtmlPageView;
import com.cyratro.sdk.webview.PageView;

import java.util.List;

/**
 * Activity для отображения баннеров на весь экран.
 */
public class AdActivity extends Activity {

    /**
     * Экземпляр добавляемого на экран HtmlPageView
     */
    private HtmlPageView adView;

    @Override
    public void onBackPressed() {
        // adView is assigned in onCreate, so the check only skips the close report if back arrives
        // before that. Ads.notifyAdClose also clears its in-flight flag so a new request can
        // start.
        if (adView != null) {
            adView.destroy();
            Ads.notifyAdClose();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The key is Banner's canonical class name, the same key Ads.openAdActivity uses with
        // putExtra; the result is null if the extra is absent.
        Banner banner = getIntent().getParcelableExtra(Banner.class.getCanonicalName());

        // установка ориентации по размерам экрана
        DisplayMetrics displayMetrics = Display.getDisplayMetrics(this);
        // Equal sides count as landscape; e.g. 1080x1920 locks portrait and 1920x1080 locks
        // landscape.
        if (displayMetrics.widthPixels >= displayMetrics.heightPixels)
            // landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            // portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        adView = new HtmlPageView(new PageView.Listener() {

            @Override
            public final void onPageLoaded() {
                Ads.notifyAdReady();
            }

            @Override
            public final void onClick(Banner banner) {
                Ads.handleBannerClick(banner);
                AdActivity.this.adView.destroy();
                AdActivity.this.finish();
            }

            @Override
            public final void onUrlRequested(Banner banner, String url) {
                Ads.handleBannerClickWithUrl(banner, url);
                AdActivity.this.adView.destroy();
                AdActivity.this.finish();
            }

            @Override
            public final void onTrackingUrls(final List<String> urls) {
                Ads.trackImpressions(urls);
            }

            @Override
            public final void onDismiss() {
                // A dismiss from the page is reported to Ads as an error, not as a close.
                Ads.notifyAdError();
                AdActivity.this.adView.destroy();
                AdActivity.this.finish();
            }

            // Page errors are ignored here; the activity stays open and Ads is not told.
            @Override
            public final void onError() {
            }

            @Override
            public final void onBackPressed() {
                Ads.notifyAdClose();
                AdActivity.this.adView.destroy();
                AdActivity.this.finish();
            }

        });

        // The banner read from the Intent is passed on unchanged, so a missing extra reaches
        // createView as null.
        layout.addView(adView.createView(this, banner));

        setContentView(layout);
    }

}
