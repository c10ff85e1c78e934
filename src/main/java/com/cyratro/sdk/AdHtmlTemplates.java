package com.cyratro.sdk;

/**
 * HTML templates that {@linkplain com.cyratro.sdk.webview.HtmlPageView} loads around the banner.
 */
public final class AdHtmlTemplates {

    /**
     * Layout: places the banner where Border.getInfo() says and shrinks the full-screen overlay
     * (Close) to a close button at the banner's top right corner. All sizes are in dp.
     */
    private static final String LAYOUT_HTML = "<html><body style=\"margin:0;background:transparent\"><script>"
            + "var info = JSON.parse(Border.getInfo());"
            + "Banner.setPosition(info.left, info.top);"
            + "Close.setSize(56, 28);"
            + "Close.setPosition(info.left + info.bannerWidth - 56, info.top);"
            + "</script></body></html>";

    /**
     * Background of the overlay: the close button itself.
     */
    private static final String BACKGROUND_HTML = "<html><body style=\"margin:0;background:transparent\">"
            + "<div style=\"height:100vh;display:flex;align-items:center;justify-content:center;"
            + "background:#c62828;color:#ffffff;font:bold 14px sans-serif;border-radius:6px\">Close</div>"
            + "</body></html>";

    private AdHtmlTemplates() {
    }

    public static String getLayoutHtml() {
        return LAYOUT_HTML;
    }

    public static String getBackgroundHtml() {
        return BACKGROUND_HTML;
    }
}
