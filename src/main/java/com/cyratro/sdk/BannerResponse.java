/*
 * Parses the server's banner response into Banner objects and hands them to the subclass through
 * onBannersReceived. parseJson first stores any config update and saves a nonzero configVersion to
 * default shared preferences, where AdRequest reads it on the next request. It then maps each
 * entry of the banners array field by field. The text "null" in any case, which optString returns
 * for a JSON null, is turned back into Java null for text fields, and a missing openType or bundle
 * gets a default.
 */
package com.cyratro.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyratro.sdk.metrics.JsonResponse;
import com.cyratro.sdk.util.IntentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Обрабатывает полученные от сервера ответы
 */
public abstract class BannerResponse extends JsonResponse {

    /**
     * Список баннеров
     */
    public Banner[] banners;
    /**
     * Stays 0 unless a response carries a nonzero configVersion.
     */
    public long configVersion = 0L;
    public JSONArray domains = null;
    public JSONObject configUpdates = null;
    public JSONArray decorators = null;
    private final Context context;

    public BannerResponse(Context ctx) {
        context = ctx;
    }

    /**
     * Empty on purpose, since all results are delivered through onBannersReceived at the end of
     * parseJson.
     */
    @Override
    public final void onComplete() {
    }

    @Override
    public final void parseJson(JSONObject data) throws JSONException {
        // getJSONArray throws JSONException when banners is missing or not an array, so in that
        // case no config is saved and onBannersReceived is not called.
        JSONArray bannersJson = data.getJSONArray("banners");

        long configVersion = data.optLong("configVersion", 0);
        // 0 means no config change. E.g. configVersion 7 stores configUpdates, domains and
        // decorators and writes 7 to preferences.
        if(configVersion != 0){
            this.configUpdates = data.optJSONObject("configUpdates");
            this.domains = data.optJSONArray("domains");
            this.decorators = data.optJSONArray("decorators");
            this.configVersion = configVersion;
            if(context != null){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("configVersion", configVersion);
                // commit writes to disk synchronously on the calling thread before parsing
                // continues.
                editor.commit();
            }
        }

        // The array keeps the JSON length. Entries that are not objects are skipped and leave a
        // null slot, so consumers must handle null elements; Ads.openAdActivity checks the first
        // one.
        banners = new Banner[bannersJson.length()];
        for (int i = 0; i < bannersJson.length(); i++) {
            JSONObject bannerJson = bannersJson.optJSONObject(i);
            if (bannerJson == null) {
                continue;
            }
            Banner banner = new Banner();

            // optString returns an empty string when the key is missing. parseBannerType returns
            // null for unknown names, so type can stay null.
            String type = bannerJson.optString("bannerType");
            if (type != null && type.length() > 0) {
                banner.type = BannerType.parseBannerType(type);
            }
            type = bannerJson.optString("openType");
            // An explicit openType other than internal or external gives a null openType. If it is
            // missing, empty or "null", Link banners open externally and all others open
            // internally, including banners whose type is null.
            if (type != null && type.length() != 0 && !type.equalsIgnoreCase("null")) {
                IntentUtils.LinkType linkType = null;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equalsIgnoreCase("internal")) {
                        linkType = IntentUtils.LinkType.Internal;
                    } else if (type.equalsIgnoreCase("external")) {
                        linkType = IntentUtils.LinkType.External;
                    }
                }
                banner.openType = linkType;
            } else {
                // если openType неизвестен, ссылка открывается внешне, остальное - внутри
                banner.openType = banner.type == BannerType.Placement.Link ? IntentUtils.LinkType.External : IntentUtils.LinkType.Internal;
            }
            banner.bannerId = bannerJson.optInt("id");
            banner.status = bannerJson.optString("status");
            banner.campaignId = bannerJson.optInt("campaignId");
            banner.guid = bannerJson.optString("guid");
            banner.imageWidth = bannerJson.optInt("imageWidth");
            banner.imageHeight = bannerJson.optInt("imageHeight");
            banner.image = bannerJson.optString("image");
            // optString turns a JSON null into the text "null", so it is mapped back to Java null
            // here and for the other text fields below.
            if (banner.image != null && banner.image.equalsIgnoreCase("null"))
                banner.image = null;
            banner.title = bannerJson.optString("title");
            if (banner.title != null && banner.title.equalsIgnoreCase("null"))
                banner.title = null;
            banner.url = bannerJson.optString("url");
            if (banner.url != null && banner.url.equalsIgnoreCase("null"))
                banner.url = null;

            JSONArray trackingPixelArr = bannerJson.optJSONArray("trackingPixelUrl");
            if (trackingPixelArr != null) {
                for (int j = 0; j < trackingPixelArr.length(); j++) {
                    // Array order is kept; a non-string element is added as its text form.
                    String url = trackingPixelArr.optString(j);
                    banner.trackingPixelUrls.add(url);
                }
            }

            banner.decoratorId = bannerJson.optInt("decoratorId");
            banner.html = bannerJson.optString("html");
            if (banner.html != null && banner.html.equalsIgnoreCase("null"))
                banner.html = null;
            banner.openUrlsFromHtml = bannerJson.optBoolean("openUrlsFromHtml", false);

            JSONArray urlArr = bannerJson.optJSONArray("externalUrls");
            if (urlArr != null) {
                for (int j = 0; j < urlArr.length(); j++) {
                    String url = urlArr.optString(j);
                    banner.externalUrls.add(url);
                }
            }
            // This fixed entry is appended after any server-provided externalUrls for every
            // banner, so the list is never empty.
            banner.externalUrls.add("googleads.g.doubleclick.net/aclk");

            banner.contentWidth = bannerJson.optInt("contentWidth");
            banner.contentHeight = bannerJson.optInt("contentHeight");

            banner.description = bannerJson.optString("description");
            if (banner.description != null && banner.description.equalsIgnoreCase("null"))
                banner.description = null;
            banner.buttonOkText = bannerJson.optString("buttonOkText");
            if (banner.buttonOkText != null && banner.buttonOkText.equalsIgnoreCase("null"))
                banner.buttonOkText = null;
            banner.buttonCancelText = bannerJson.optString("buttonCancelText");
            if (banner.buttonCancelText != null && banner.buttonCancelText.equalsIgnoreCase("null"))
                banner.buttonCancelText = null;

            // bundle falls back to the app's package name when it is absent, empty or "null".
            // context must not be null here, although the config block above checks for null.
            banner.bundle = bannerJson.optString("bundle", context.getPackageName());
            if(TextUtils.isEmpty(banner.bundle) || banner.bundle.equalsIgnoreCase("null")){
                banner.bundle = context.getPackageName();
            }

            banner.sdk = bannerJson.optString("sdk");
            if (banner.sdk != null && banner.sdk.equalsIgnoreCase("null"))
                banner.sdk = null;

            banners[i] = banner;
        }

        // Called once per successful parse with the whole array, null slots included.
        onBannersReceived(banners);
    }

    /**
     * Вызывается, когда в ответе от сервера получены баннеры
     *
     * @param banners список баннеров
     */
    public abstract void onBannersReceived(Banner[] banners);
}
