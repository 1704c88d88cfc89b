/*
 * Runs the ad manager under Robolectric against test networks, covering banner and interstitial
 * fallback across a list of networks, the splash flow, app-open ads on return to the foreground,
 * and network readiness. Each test starts from AppRun.newProcess() so that static ad state does
 * not carry over between tests. Results are read from counters bumped by a shared listener and
 * from "Ads" and "AppOpenManager" log lines, and waitUntil drives the main looper until the
 * expected count appears.
 */
package com.libs.ads;

import static com.taltavio.mcpe.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.taltavio.mcpe.AppRun;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Indices match the listener below: 0 counts failures, 1 counts loads, 2 counts dismissals.
     */
    private final int[] events = new int[3];
    private final AdManager.AdListener listener = new AdManager.AdListener() {
        @Override
        public void onFailed() { events[0]++; }

        @Override
        public void onAdLoaded() { events[1]++; }

        @Override
        public void onAdDismissed() { events[2]++; }
    };

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, because it resets the static ad and lifecycle
        // state that the new AdManager reads.
        AppRun.newProcess();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private AdManager ads(String config, boolean splash) throws Exception {
        return new AdManager(activity.getApplication(), activity, new JSONObject(config), splash);
    }

    /** Initializes as a screen does and waits until ads may proceed. */
    private static void initialize(AdManager ads) throws Exception {
        boolean[] ready = {false};
        ads.initialize(() -> ready[0] = true);
        waitUntil(() -> ready[0]);
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void bannerFallsBackToTheNextNetwork() throws Exception {
        // With split ';', the networks become [admob, mopub] and the ids become ["",
        // "mopub-banner"]; admob has an empty id, so the banner falls through to MoPub.
        AdManager ads = ads("{banner: {networks: 'admob;mopub', ids: ';mopub-banner', split: ';'}, mopubAppId: 'app'}", false);
        FrameLayout container = new FrameLayout(activity);
        ads.initialize(() -> ads.showBanner(container));
        waitUntil(() -> container.getChildCount() == 1);
        assertTrue(container.getChildAt(0) instanceof MoPubView);
    }

    @Test
    public void interstitialIsShownAndLoadedAgainAfterItsDismissal() throws Exception {
        AdManager ads = ads("{interstitial: {networks: 'admob', ids: 'unit'}}", false);
        // The request goes inside the initialize callback so it runs only once the networks are
        // ready.
        ads.initialize(() -> ads.requestInterstitial(listener));
        waitUntil(() -> events[1] == 1);
        ads.showInterstitial();
        // A second load after the dismissal shows that the interstitial reloads itself once it is
        // closed.
        waitUntil(() -> events[2] == 1 && events[1] == 2);
        assertTrue(logged("Ads", "InterstitialAd shown"));
    }

    @Test
    public void interstitialFallsBackAcrossNetworksAndReportsWhenNoneFills() throws Exception {
        AdManager ads = ads("{interstitial: {networks: 'admob;mopub', ids: ';mopub-unit', split: ';'}, mopubAppId: 'app'}", false);
        // The request is made without initialize and still reports LOADING at once, with the load
        // finishing later.
        assertEquals(InterstitialAd.AdState.LOADING, ads.requestInterstitial(listener));
        waitUntil(() -> events[1] == 1);
        ads.showInterstitial();
        waitUntil(() -> events[2] == 1);

        // A single admob network with an empty id cannot fill, so onFailed is the only outcome.
        AdManager empty = ads("{interstitial: {networks: 'admob', ids: ''}}", false);
        empty.requestInterstitial(listener);
        waitUntil(() -> events[0] == 1);
        empty.showInterstitial();
        // Showing after the failure still counts a dismissal at once, so the caller's flow goes on
        // even without an ad.
        assertEquals(2, events[2]);
    }

    @Test
    public void splashShowsTheAppOpenAdWhenItHasAnId() throws Exception {
        initialize(ads("{splash: {networks: 'admob', ids: 'splash'}, admobOpenAdId: 'open'}", true));
        assertTrue(logged("Ads", "AppOpenAd shown"));
        assertFalse(logged("Ads", "InterstitialAd shown"));
    }

    @Test
    public void splashTakesTheInterstitialPathWithoutAnAppOpenId() throws Exception {
        initialize(ads("{splash: {networks: 'admob', ids: 'splash'}}", true));
        assertTrue(logged("Ads", "InterstitialAd shown"));
        assertFalse(logged("Ads", "AppOpenAd shown"));
    }

    @Test
    public void splashIsShownOnceWhenTheNextNetworkFillsAfterAFailure() throws Exception {
        // The first admob entry has an empty id and fails; the second fills. The extra second of
        // idling checks that neither a late retry nor a second show fires the ready callback
        // again.
        AdManager ads = ads("{splash: {networks: 'admob;admob', ids: ';splash', split: ';'}}", true);
        int[] ready = {0};
        ads.initialize(() -> ready[0]++);
        waitUntil(() -> ready[0] > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ready[0]);
        assertEquals(1, ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("InterstitialAd shown")).count());
    }

    @Test
    public void aShowCallbackTakesOnlyItsOwnDismissal() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, new JSONObject("{networks: 'admob', ids: 'unit'}"));
        ad.loadInterstitial(listener);
        waitUntil(() -> events[1] == 1);
        int[] ready = {0};
        // The count reaching 1 on the next line shows that this dismissal went to the callback;
        // the final check of events[2] being 1 shows the listener got only the later plain show's
        // dismissal.
        ad.showWithCallback(() -> ready[0]++);
        waitUntil(() -> ready[0] == 1 && events[1] == 2);
        ad.show();
        waitUntil(() -> ready[0] + events[2] == 2);
        assertEquals(1, events[2]);
    }

    @Test
    public void appOpenAdIsShownWhenTheProcessComesBackToTheForeground() throws Exception {
        // Only an app-open id is configured, so the app-open manager alone reacts to the
        // activity's lifecycle.
        ads("{admobOpenAdId: 'open'}", false);
        waitUntil(AdManager::allNetworksReady);
        // Stopping the only activity moves the process to the background; ads are then off and no
        // app-open ad is shown.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AdManager.areAdsEnabled());
        assertFalse(logged("AppOpenManager", "Will show ad."));
        controller.start().resume();
        waitUntil(() -> logged("Ads", "AppOpenAd shown"));
        assertTrue(AdManager.areAdsEnabled());
        assertTrue(logged("AppOpenManager", "Will show ad."));
    }

    @Test
    public void readinessCountsAdMobAndMoPubWhenConfigured() throws Exception {
        // A MoPub app id adds MoPub to the networks that must finish before all are ready; without
        // one, readiness is reached with admob alone.
        AdManager ads = ads("{mopubAppId: 'app'}", false);
        assertFalse(AdManager.allNetworksReady());
        initialize(ads);
        assertTrue(AdManager.isNetworkInitialized("admob"));
        assertTrue(AdManager.isNetworkInitialized("mopub"));

        AppRun.newProcess();
        ads("{}", false);
        waitUntil(AdManager::allNetworksReady);
        assertFalse(AdManager.isNetworkInitialized("mopub"));
    }

    /**
     * Reads the networks and ad unit ids lists that InterstitialAd builds from a config, for
     * comparison as one pair.
     */
    private List<List<String>> parsed(String config) throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, new JSONObject(config));
        return Arrays.asList(ad.networks, ad.adUnitIds);
    }

    @Test
    public void networksAndIdsAreParsedTogether() throws Exception {
        assertEquals(Arrays.asList(Arrays.asList("admob", "mopub"), Arrays.asList("a", "b")),
                parsed("{networks: 'admob,mopub', ids: 'a,b', split: ','}"));
        // Two networks but one id: a count mismatch leaves both lists empty rather than pairing
        // them partly.
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()), parsed("{networks: 'admob mopub', ids: 'a'}"));
        // With the default split on spaces, the unknown network "other" is dropped together with
        // its id "b", so the lists stay aligned.
        assertEquals(Arrays.asList(Arrays.asList("admob", "mopub"), Arrays.asList("a", "c")),
                parsed("{networks: 'admob other mopub', ids: 'a b c'}"));
    }
}
