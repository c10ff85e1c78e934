package com.cyratro.sdk;

/**
 * Callbacks of the SDK to the host app, set with {@linkplain Ads#setAdListener}.
 */
public interface AdListener {

    /**
     * The banner has loaded in {@linkplain AdActivity} and is shown.
     */
    void onAdReady();

    /**
     * The user tapped the banner and its link was opened.
     */
    void onBannerClick();

    /**
     * The banner was dismissed.
     */
    void onAdError();

    /**
     * The user closed the banner.
     */
    void onAdClose();

    /**
     * The server answered with no banner.
     */
    void onNoAd();
}
