package com.cyratro.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyratro.sdk.metrics.InstallInfo;
import com.cyratro.sdk.metrics.SecureHttpClient;
import com.cyratro.sdk.util.AdvertisingIdHelper;
import com.cyratro.sdk.util.ClassUtils;
import com.cyratro.sdk.util.IntentUtils;

import java.util.Date;
import java.util.List;

/**
 *
 * Управление и прием рекламных промо-сообщений от сервера
 */
public class Ads {

    protected static boolean initialized = false;
    protected static Date lastRequestTime;
    protected static String placementId = null;
    protected static final String BASE_URL = "https://adserver.example";
    /**
     * A request flagged in flight for longer than this (60 s) is treated as lost, and isReady then
     * clears the flag.
     */
    private static final long REQUEST_TIMEOUT_MS = 60000;
    private static Context appContext;
    private static AdListener listener;
    private static String density;
    private static AdRequest requestBuilder;
    private static BannerResponse responseHandler;
    /**
     * Set by requestAd. Cleared by every ad outcome callback and by the timeout check in isReady.
     */
    private static volatile boolean requestInFlight = false;

    private Ads() {
    }

    private static void detectDensity(Context context) {
        // определение density
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // TV (213 dpi) is grouped with hdpi and 400 dpi with xhdpi, while XXXHIGH reuses xxhdpi.
        // Any dpi not listed, such as 120, falls to mdpi.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_400:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxhdpi";
                break;
            default:
                density = "mdpi";
                break;
        }
    }

    protected static void notifyAdReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    protected static void handleBannerClick(Banner banner) {
        IntentUtils.openUrl(appContext, banner.url);
        requestInFlight = false;
        if (listener != null) {
            listener.onBannerClick();
        }
    }

    protected static void handleBannerClickWithUrl(Banner banner, String url) {
        if (!TextUtils.isEmpty(banner.url)) {
            SecureHttpClient.getInstance().md5(banner.url);
        }
        IntentUtils.openUrl(appContext, url);
        requestInFlight = false;
        if (listener != null) {
            listener.onBannerClick();
        }
    }

    /**
     * Трекинг гошек через которые перелетел баннер
     *
     */
    protected static void trackImpressions(List<String> urls) {
        // определяем, что приложение открывалось
        int activate = InstallInfo.getActivateState(appContext);
        // The counter rises once per tracked impression. AdRequest reports activate as true only
        // while it is 0 or 1.
        InstallInfo.setActivateState(appContext, ++activate);

        if (urls != null) {
            final String[] urlsArr = urls.toArray(new String[urls.size()]);
            // The list is cleared afterwards, so passing the same list again sends nothing.
            SecureHttpClient.getInstance().getOnThreadPool(urlsArr);
            // удаляем ссылки на трекинг урлы
            urls.clear();
        }
    }

    /**
     * Открывает {@linkplain AdActivity} для отображения баннера
     *
     * @param banners массив баннеров для показа (используется только первый)
     */
    protected static void openAdActivity(Banner... banners) {
        // Only the first banner is shown. With no init, an empty array or a null first entry
        // nothing opens and no listener is called.
        if (appContext == null || banners.length == 0 || banners[0] == null) {
            return;
        }
        Intent activity = new Intent(appContext, AdActivity.class);
        activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(appContext instanceof Activity)) {
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.putExtra(Banner.class.getCanonicalName(), banners[0]);
        appContext.startActivity(activity);
    }

    protected static void notifyAdError() {
        requestInFlight = false;
        if (listener != null) {
            listener.onAdError();
        }
    }

    protected static void notifyAdClose() {
        requestInFlight = false;
        if (listener != null) {
            listener.onAdClose();
        }
    }

    /**
     * Возвращает id размещения
     *
     * @return id размещения
     */
    public static String getPlacementId() {
        return placementId;
    }

    /**
     * Базовый url для реквеста баннера
     *
     * @return url(protocol + domain)
     */
    public static String getBaseUrl() {
        return System.getProperty("com.cyratro.sdk.baseUrl", BASE_URL);
    }

    /**
     * Инициализирует сдк.
     *
     * @param context  Контекст, который будет использоваться для запросов
     * @param placementId id размещения
     */
    public static void init(Context context, final String placementId) {
        // This must be stored before new AdRequest below, whose constructor reads the placement
        // id.
        Ads.placementId = placementId;
        appContext = context;
        AdvertisingIdHelper.fetchAdvertisingId(context);
        detectDensity(context);
        requestBuilder = new AdRequest(context);
        responseHandler = new BannerResponse(context) {
            @Override
            public final void onBannersReceived(Banner[] banners) {
                // Both branches clear requestInFlight. onNoAd fires only for a null or empty
                // array.
                if (banners != null && banners.length > 0) {
                    openAdActivity(banners);
                    requestInFlight = false;
                } else {
                    if (listener != null) {
                        listener.onNoAd();
                    }
                    requestInFlight = false;
                }
            }
        };
        initialized = true;
        // The request timeout counts from initialisation until the first request is made.
        lastRequestTime = new Date();
    }

    /**
     * Подключает к сдк {@linkplain AdListener}
     *
     * @param listener Экземпляр AdListener
     */
    public static void setAdListener(final AdListener listener) {
        Ads.listener = listener;
    }

    /**
     * Проверяет, готов ли сдк к загрузке рекламы
     *
     * @return true - если можно отправлять запрос на получение рекламы
     */
    public static boolean isReady() {
        // With no timestamp, or more than 60000 ms since the last request, a stuck flag is
        // dropped. A request at t=0 blocks retries until t>60 s unless a callback clears it first.
        if (lastRequestTime == null || new Date().getTime() - lastRequestTime.getTime() > REQUEST_TIMEOUT_MS) {
            requestInFlight = false;
        }
        return isNetworkAvailable(appContext) && !requestInFlight;
    }

    /**
     * Запрос баннера. Происходит только в том случае, если {@linkplain Ads#isReady все готово},
     * и сдк не делает другого запроса
     */
    public static void requestAd() {
        if (isReady()) {
            requestInFlight = true;
            lastRequestTime = new Date();

            requestBuilder.updateScreenSize();

            // запрос запускается, только если предыдущий уже не выполняется
            SecureHttpClient client = SecureHttpClient.getInstance();
            // At most one request task runs at a time. A task that is PENDING or FINISHED is
            // replaced.
            if (client.task == null || client.task.getStatus() != AsyncTask.Status.RUNNING) {
                client.task = client.executePost(AsyncTask.SERIAL_EXECUTOR, requestBuilder, responseHandler);
            }

        }
    }

    /**
     * Проверка соединения с сетью. возвращает true, если соединение с сетью есть.
     *
     * @param context Контекст, через который идет проверка
     * @return true - если соединение с сетью есть
     */

    private static boolean isNetworkAvailable(Context context) {
        // Without the permission or the service, the network is assumed available so requests are
        // not blocked.
        if (!ClassUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            // отсутствует специальное разрешение
            return true;
        }
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            // нет специального сервиса
            return true;
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
