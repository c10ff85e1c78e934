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
    public long configVersion = 0L;
    public JSONArray domains = null;
    public JSONObject configUpdates = null;
    public JSONArray decorators = null;
    private final Context context;

    public BannerResponse(Context ctx) {
        context = ctx;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void parseJson(JSONObject data) throws JSONException {
        // A missing banners key throws here, so neither the config nor the banners are processed
        // and onBannersReceived is not called.
        JSONArray hits = data.getJSONArray("banners");

        // 0 means no config update. Any other value replaces the config fields and is saved for
        // AdRequest to send back.
        long configVersion = data.optLong("configVersion", 0);
        if(configVersion != 0){
            this.configUpdates = data.optJSONObject("configUpdates");
            this.domains = data.optJSONArray("domains");
            this.decorators = data.optJSONArray("decorators");
            this.configVersion = configVersion;
            if(context != null){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("configVersion", configVersion);
                // commit writes synchronously, so the next request already sees the new version.
                editor.commit();
            }
        }

        // The array is sized to the raw list, so entries that are not objects leave null slots.
        banners = new Banner[hits.length()];
        for (int i = 0; i < hits.length(); i++) {
            JSONObject handlersArray = hits.optJSONObject(i);
            if (handlersArray == null) {
                continue;
            }
            Banner hit = new Banner();

            String type = handlersArray.optString("bannerType");
            if (type != null && type.length() > 0) {
                hit.type = BannerType.parseBannerType(type);
            }
            type = handlersArray.optString("openType");
            // An empty, absent or "null" openType falls back by banner type. Any other
            // unrecognised text leaves openType null.
            if (type != null && type.length() != 0 && !type.equalsIgnoreCase("null")) {
                IntentUtils.LinkType linkType = null;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equalsIgnoreCase("internal")) {
                        linkType = IntentUtils.LinkType.Internal;
                    } else if (type.equalsIgnoreCase("external")) {
                        linkType = IntentUtils.LinkType.External;
                    }
                }
                hit.openType = linkType;
            } else {
                // если openType неизвестен, ссылка открывается внешне, остальное - внутри
                hit.openType = hit.type == BannerType.Placement.Link ? IntentUtils.LinkType.External : IntentUtils.LinkType.Internal;
            }
            hit.bannerId = handlersArray.optInt("id");
            hit.status = handlersArray.optString("status");
            hit.campaignId = handlersArray.optInt("campaignId");
            hit.guid = handlersArray.optString("guid");
            hit.imageWidth = handlersArray.optInt("imageWidth");
            hit.imageHeight = handlersArray.optInt("imageHeight");
            hit.image = handlersArray.optString("image");
            // optString returns the text "null" for a JSON null, so it is turned back into a real
            // null here and for the fields below.
            if (hit.image != null && hit.image.equalsIgnoreCase("null"))
                hit.image = null;
            hit.title = handlersArray.optString("title");
            if (hit.title != null && hit.title.equalsIgnoreCase("null"))
                hit.title = null;
            hit.url = handlersArray.optString("url");
            if (hit.url != null && hit.url.equalsIgnoreCase("null"))
                hit.url = null;

            JSONArray trackingPixelArr = handlersArray.optJSONArray("trackingPixelUrl");
            if (trackingPixelArr != null) {
                for (int j = 0; j < trackingPixelArr.length(); j++) {
                    String url = trackingPixelArr.optString(j);
                    hit.trackingPixelUrls.add(url);
                }
            }

            hit.decoratorId = handlersArray.optInt("decoratorId");
            hit.html = handlersArray.optString("html");
            if (hit.html != null && hit.html.equalsIgnoreCase("null"))
                hit.html = null;
            hit.openUrlsFromHtml = handlersArray.optBoolean("openUrlsFromHtml", false);

            JSONArray urlArr = handlersArray.optJSONArray("externalUrls");
            if (urlArr != null) {
                for (int j = 0; j < urlArr.length(); j++) {
                    String url = urlArr.optString(j);
                    hit.externalUrls.add(url);
                }
            }
            // A fixed host path is always appended after the server's entries.
            hit.externalUrls.add("googleads.g.doubleclick.net/aclk");

            hit.contentWidth = handlersArray.optInt("contentWidth");
            hit.contentHeight = handlersArray.optInt("contentHeight");

            hit.description = handlersArray.optString("description");
            if (hit.description != null && hit.description.equalsIgnoreCase("null"))
                hit.description = null;
            hit.buttonOkText = handlersArray.optString("buttonOkText");
            if (hit.buttonOkText != null && hit.buttonOkText.equalsIgnoreCase("null"))
                hit.buttonOkText = null;
            hit.buttonCancelText = handlersArray.optString("buttonCancelText");
            if (hit.buttonCancelText != null && hit.buttonCancelText.equalsIgnoreCase("null"))
                hit.buttonCancelText = null;

            // An absent, empty or "null" bundle falls back to the host app's package name.
            hit.bundle = handlersArray.optString("bundle", context.getPackageName());
            if(TextUtils.isEmpty(hit.bundle) || hit.bundle.equalsIgnoreCase("null")){
                hit.bundle = context.getPackageName();
            }

            hit.sdk = handlersArray.optString("sdk");
            if (hit.sdk != null && hit.sdk.equalsIgnoreCase("null"))
                hit.sdk = null;

            banners[i] = hit;
        }

        // Called even when the array is empty or every slot is null.
        onBannersReceived(banners);
    }

    /**
     * Вызывается, когда в ответе от сервера получены баннеры
     *
     * @param banners список баннеров
     */
    public abstract void onBannersReceived(Banner[] banners);
}
