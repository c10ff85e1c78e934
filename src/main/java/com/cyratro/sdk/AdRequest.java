/*
 * Builds the JSON body of a banner request. The constructor captures the placement and user ids
 * and creates the info collectors. updateScreenSize must run before each send to refresh w and h,
 * as Ads.requestAd does. writeJson writes one object whose client and info members are built in
 * separate stringers and stored as string values. It also refreshes several collector fields when
 * it writes (configVersion, advertising id, install time, activation, locale, local time), so each
 * request carries current values rather than those from construction.
 */
package com.cyratro.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.cyratro.sdk.metrics.AppInfo;
import com.cyratro.sdk.metrics.ConnectionInfo;
import com.cyratro.sdk.metrics.DeviceInfo;
import com.cyratro.sdk.metrics.InfoCollector;
import com.cyratro.sdk.metrics.InstallInfo;
import com.cyratro.sdk.metrics.JsonRequest;
import com.cyratro.sdk.metrics.RegionalInfo;
import com.cyratro.sdk.util.AdvertisingIdHelper;
import com.cyratro.sdk.util.Display;
import com.cyratro.sdk.util.Identity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Собирает JSON-запрос к менеджеру рекламы
 */
public final class AdRequest extends JsonRequest {

    /**
     * Screen size in pixels; it stays zero until updateScreenSize runs.
     */
    public int width;
    public int height;
    public String sessionId;
    public String placementId;
    /**
     * When true, writeJson adds a pp key with an empty string value; otherwise the key is omitted.
     */
    public boolean privacyFlag = false;
    public String appVersion;
    /**
     * Sent as the c key; nothing shown here changes it from 1.
     */
    public int channel = 1;
    public String userId;
    public List<Integer> adSlots;
    /**
     * Необходимо для расчета параметров
     */
    final Context context;
    private InfoCollector infoCollector;
    private AppInfo clientInfo;
    private ConnectionInfo connectionInfo;


    public AdRequest(Context c) {
        context = c;

        placementId = Ads.getPlacementId();

        userId = Identity.getUserId(context);
        privacyFlag = false;

        // Collectors
        infoCollector = new InfoCollector(context);
        clientInfo = new AppInfo(context);
        connectionInfo = new ConnectionInfo(context);

    }

    /**
     * Reads the metrics on every call, so rotation between requests is reflected; e.g. a phone
     * turned to landscape sends w 1920 and h 1080 instead of 1080 and 1920.
     */
    public final void updateScreenSize() {
        DisplayMetrics metrics = Display.getDisplayMetrics(context);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    @Override
    public final void writeJson(JSONStringer data) throws JSONException {

        // Start of JSON string
        data.object();

        // Формат запроса
        data.key("type").value("b/get");

        data.key("w").value(width)
                .key("h").value(height);

        // Тип запрашиваемого спота
        data.key("spot").value("APPOPEN");

        // Канал трафика
        data.key("c").value(channel);

        // Идентификатор пользователя
        data.key("uid").value(userId);

        // Идентификатор места размещения
        data.key("s").value(placementId);


        // Согласие на обработку информации
        if (privacyFlag)
            data.key("pp").value("");

        data.key("dynamic_info").value(connectionInfo.toJson());

        // версия клиента
        JSONStringer clientKey = data.key("client");
        // client is written by its own stringer and then added with value(String), so the server
        // gets an escaped JSON string, not a nested object.
        JSONStringer client = new JSONStringer();
        // configVersion is read again from default shared preferences on each write, where
        // BannerResponse stores the latest nonzero value from the server; it is 0 before any
        // response has carried one.
        if (clientInfo.context != null) {
            clientInfo.configVersion = PreferenceManager.getDefaultSharedPreferences(clientInfo.context).getLong("configVersion", 0L);
        }
        client.object();
        client.key("versionName").value(clientInfo.versionName);
        client.key("versionCode").value(clientInfo.versionCode);
        client.key("libNumber").value(clientInfo.libNumber);
        client.key("debug").value(clientInfo.debug);
        client.key("configVersion").value(clientInfo.configVersion);
        client.key("mraid").value(clientInfo.mraid);
        client.key("sdkBuildType").value(clientInfo.sdkBuildType);
        client.key("sdkEdition").value(clientInfo.sdkEdition);
        client.endObject();
        clientKey.value(client.toString());

        // 'info'
        JSONStringer infoKey = data.key("info");
        JSONStringer info = new JSONStringer();
        info.object();

        info.key("device");
        DeviceInfo device = infoCollector.deviceInfo;
        // The advertising id and its limit flag are taken now rather than when the collector was
        // built, so values AdvertisingIdHelper obtains after Ads.init are included.
        device.adId = AdvertisingIdHelper.getAdvertisingId();
        device.adIdFlag = AdvertisingIdHelper.isLimitAdTrackingEnabled();
        info.object();
        info.key("vendor").value(device.vendor);
        info.key("model").value(device.model);
        info.key("platform").value(device.platform);
        info.key("osVersion").value(device.osVersion);
        info.key("width").value(device.width);
        info.key("height").value(device.height);
        info.key("userAgent").value(device.userAgent);
        info.key("adId").value(device.adId);
        info.key("adIdFlag").value(device.adIdFlag);
        info.key("deviceId").value(device.deviceId);
        info.key("density").value(device.density);
        info.endObject();

        info.key("install");
        InstallInfo install = infoCollector.installInfo;
        // The install time is read from preferences under InstallInfo.installMillisKey and is 0 if
        // nothing has been stored.
        install.installMillis = PreferenceManager.getDefaultSharedPreferences(install.context).getLong(InstallInfo.installMillisKey, 0L);
        install.activate = false;
        int activateState = InstallInfo.getActivateState(install.context);
        // activate is true only for stored states 0 and 1. Ads.trackImpressions increments the
        // state on each tracked impression, so e.g. a state of 2 sends false.
        if (activateState == 0 || activateState == 1) {
            install.activate = true;
        }
        info.object();
        info.key("installMarket").value(install.installMarket);
        info.key("installMillis").value(install.installMillis);
        info.key("activate").value(install.activate);
        info.endObject();

        info.key("regional");
        RegionalInfo regional = infoCollector.regionalInfo;
        Configuration configuration = regional.context.getResources().getConfiguration();
        regional.country = configuration.locale.getCountry();
        regional.locale = configuration.locale.toString();
        // ZZ gives a numeric zone offset such as +0300, and Locale.US keeps ASCII digits whatever
        // the device locale.
        regional.localTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US).format(new Date());
        info.object();
        info.key("country").value(regional.country);
        info.key("locale").value(regional.locale);
        info.key("localTime").value(regional.localTime);
        info.endObject();

        info.endObject();
        // Like client, info is sent as a JSON string holding the device, install and regional
        // objects.
        infoKey.value(info.toString());

        // Закрывающая скобка Json строки запроса
        data.endObject();

    }

}
