/*
 * Registers activities in Robolectric's package manager and checks which one IntentUtils starts.
 * Cases covered: the single match for a URL, the store when a Play link would otherwise reach the
 * chooser, and an intent: URL's own app or its store-page fallback. It also checks that Internal
 * opens only store links, and how LinkType values are parsed and named.
 */
package com.cyratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyratro.sdk.util.IntentUtils;
import com.cyratro.sdk.util.IntentUtils.LinkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening links (job 6).
 */
@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {

    /**
     * Package-visible so AdsTest installs the same browser.
     */
    static final ComponentName BROWSER = new ComponentName("com.example.browser", "com.example.browser.Browser");
    private static final ComponentName STORE = new ComponentName("com.android.vending", "com.google.android.finsky.Main");
    private static final ComponentName GAME = new ComponentName("com.example.game", "com.example.game.Play");

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Installs an activity that views links of these schemes.
     */
    static void installActivity(Context context, ComponentName activity, int priority, String... schemes) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.setPriority(priority);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        // addActivityIfNotPresent lets a later call for the same activity add a further filter.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private Intent opened() {
        // Each call takes the next started intent, or null once none is left.
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void openUrlStartsTheBestActivity() {
        installActivity(context, BROWSER, 0, "http", "https");
        IntentUtils.openUrl(context, "http://www.example.com/page");
        Intent intent = opened();
        assertEquals(BROWSER, intent.getComponent());
        assertEquals("http://www.example.com/page", intent.getDataString());
        // The intent is started from an Application context, so it needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aPlayStoreLinkThatSeveralAppsOpenPrefersTheStore() {
        // With several candidates Android resolves to its chooser.
        installActivity(context, new ComponentName("android", "com.android.internal.app.ResolverActivity"), 100, "https");
        // At priority 100 the resolver wins among three matches, yet openUrl must still pick the
        // store for a play.google.com link.
        installActivity(context, BROWSER, 0, "https");
        installActivity(context, STORE, 0, "https");
        IntentUtils.openUrl(context, "https://play.google.com/store/apps/details?id=com.example.game");
        assertEquals(STORE, opened().getComponent());
    }

    @Test
    public void intentUrlStartsItsAppOrFallsBackToTheStorePage() {
        String url = "intent://open/level?from=ads#Intent;scheme=demogame;package=com.example.game;end";
        installActivity(context, BROWSER, 0, "https");
        IntentUtils.openUrl(context, url);
        Intent intent = opened();
        assertEquals(BROWSER, intent.getComponent());
        // With no app for the demogame scheme, the package's store page opens in the browser. The
        // query "from=ads" is passed URL-encoded as referrer.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game&referrer=from%3Dads",
                intent.getDataString());

        // Once an activity handles demogame, the intent URL's scheme, path and query become the
        // data, and the package limits the intent to com.example.game.
        installActivity(context, GAME, 0, "demogame");
        IntentUtils.openUrl(context, url);
        intent = opened();
        assertEquals("demogame://open/level?from=ads", intent.getDataString());
        assertEquals("com.example.game", intent.getPackage());
    }

    @Test
    public void openLinkInternalOpensOnlyStoreLinks() {
        installActivity(context, BROWSER, 0, "https");
        installActivity(context, STORE, 0, "market");
        // Internal opens a link only when it is a store link, so the https page opens nothing.
        // External opens any link.
        IntentUtils.openLink(context, LinkType.Internal, "https://www.example.com/");
        assertNull(opened());
        IntentUtils.openLink(context, LinkType.Internal, "market://details?id=com.example.game");
        assertEquals(STORE, opened().getComponent());
        IntentUtils.openLink(context, LinkType.External, "https://www.example.com/");
        assertEquals(BROWSER, opened().getComponent());
    }

    @Test
    public void linkTypesParseAndName() {
        assertEquals(LinkType.Internal, IntentUtils.parseLinkType("INTERNAL"));
        assertEquals(LinkType.External, IntentUtils.parseLinkType("external"));
        // Parsing ignores case, and unknown or null text gives null. Naming null gives "EXTERNAL".
        assertNull(IntentUtils.parseLinkType("sideways"));
        assertNull(IntentUtils.parseLinkType(null));
        assertEquals("INTERNAL", IntentUtils.linkTypeName(LinkType.Internal));
        assertEquals("EXTERNAL", IntentUtils.linkTypeName(LinkType.External));
        assertEquals("EXTERNAL", IntentUtils.linkTypeName(null));
    }
}
