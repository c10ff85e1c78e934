package com.cyratro.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.List;

public final class IntentUtils {

    public enum LinkType {
        Internal, External
    }

    private static Intent parseIntent(String uri) throws URISyntaxException {
        return Intent.parseUri(uri, 0);
    }

    /**
     * A null type maps to "EXTERNAL", the same as External.
     */
    public static String linkTypeName(LinkType linkType) {
        if (linkType == null) {
            return "EXTERNAL";
        }
        switch (linkType) {
            case Internal: {
                return "INTERNAL";
            }
            default: {
                return "EXTERNAL";
            }
        }
    }

    /**
     * Matching ignores case, so "INTERNAL" and "internal" both give Internal; empty, null or any
     * other text gives null.
     */
    public static LinkType parseLinkType(String linkType) {
        LinkType linkTypeEnum = null;
        if (!TextUtils.isEmpty(linkType)) {
            if (linkType.equalsIgnoreCase("internal")) {
                linkTypeEnum = LinkType.Internal;
            } else if (linkType.equalsIgnoreCase("external")) {
                linkTypeEnum = LinkType.External;
            }
        }
        return linkTypeEnum;
    }

    public static void openLink(Context context, LinkType linkType, String url) {
        switch (linkType) {
            case Internal: {
                openIfMarket(context, url);
                break;
            }
            case External: {
                openUrl(context, url);
                break;
            }
        }
    }

    public static void openIfMarket(Context context, String url) {
        if (url.toLowerCase().startsWith("market")) {
            openUrl(context, url);
        }
    }

    /**
     * Resolves the default handler. If there is none, or the match is the system chooser (an
     * activity name containing resolveractivity), it lists all handlers and takes the first. For
     * play.google.com URLs, an activity whose name contains .finsky. wins instead. Launching with
     * an explicit class means the chooser is not shown.
     */
    private static void openWithBestActivity(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, IntentUtils.toUri(url));
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo.name.toLowerCase().contains("resolveractivity")) {
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                if (url.startsWith("https://play.google.com")) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).activityInfo.name.contains(".finsky.")) {
                            launchActivity(context, intent, list.get(i));
                            return;
                        }
                    }
                }
                // If the list is empty, resolveInfo stays null and launchActivity does nothing.
                resolveInfo = list.get(0);
            }
        }
        launchActivity(context, intent, resolveInfo);
    }

    /**
     * Does nothing for a null match. Setting the class name makes the intent explicit, and
     * NEW_TASK lets a Context that is not an activity start it.
     */
    private static void launchActivity(Context context, Intent intent, ResolveInfo resolveInfo) {
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            intent.setClassName(activityInfo.packageName, activityInfo.name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openUrl(Context context, String url) {
        if (url.startsWith("intent://")) {
            openIntentUrl(context, url);
        } else {
            openWithBestActivity(context, url);
        }
    }

    private static void openIntentUrl(Context context, String url) {
        Intent intent;
        try {
            intent = parseIntent(url);
            // Adding BROWSABLE and clearing the component and selector limits resolution to
            // activities that accept browsable links, so a component or selector named inside the
            // URL is not used.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                // start the activity associated with this intent
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

            } else {
                // no activity found for this intent
                // invoke fallback (Appstore URL)

                String marketUrl = "https://play.google.com/store/apps/details?id=" + intent.getPackage();
                // The encoded query of the intent data becomes the referrer; for example, a query
                // a=1&b=2 is appended as &referrer=a%3D1%26b%3D2. If the intent has no data, the
                // call throws and the catch below absorbs it.
                String referrer = intent.getData().getEncodedQuery();
                if (referrer != null) {
                    marketUrl += "&referrer=" + Uri.encode(referrer);
                }

                openWithBestActivity(context, marketUrl);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for null or zero-length text; text made only of spaces counts as non-empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static Uri toUri(String url) {

        return Uri.parse(url);

    }

}
