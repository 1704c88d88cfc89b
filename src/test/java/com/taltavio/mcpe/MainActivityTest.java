/*
 * Checks MainActivity's pages against the publisher server on localhost:8180. The first page
 * fetches a config that sets the banner, the cross-promotion screen and static fields of
 * MainActivity. Moving on shows an interstitial before the next page starts, and a failed config
 * leaves the pages usable without ads. Ad events are posted to the main looper through
 * MobileAds.post, so the tests wait for them with waitUntil.
 */
package com.taltavio.mcpe;

import static com.taltavio.mcpe.AppRun.launchMain;
import static com.taltavio.mcpe.AppRun.next;
import static com.taltavio.mcpe.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.taltavio.mcpe.babyplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    private static String page(MainActivity activity) {
        WebView content = activity.findViewById(R.id.content);
        // Returns the HTML last handed to loadDataWithBaseURL, which the tests search for "Page 1"
        // or "Page 2".
        return shadowOf(content).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void firstPageFetchesAndAppliesTheConfig() throws Exception {
        MainActivity main = launchMain();
        assertTrue(page(main).contains("Page 1"));
        ViewGroup ad = main.findViewById(R.id.ad);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        // The first page starts the cross-promotion screen itself, with the image address and the
        // package taken from the config.
        Intent cross = shadowOf(main).getNextStartedActivity();
        assertEquals(VerCrossActivity.class.getName(), cross.getComponent().getClassName());
        assertEquals("http://localhost:8180/cross.png", cross.getStringExtra("img"));
        assertEquals("com.taltavio.mcpe.other", cross.getStringExtra("paquete"));
        assertEquals("Taltavio", MainActivity.developerId);
        assertTrue(MainActivity.showUninstallButton);
        assertEquals(2, MainActivity.uninstallFiles.length);
    }

    @Test
    public void nextPageShowsTheInterstitialThenMovesOnAndPageTwoLeadsToInstall() throws Exception {
        MainActivity main = launchMain();
        // Consumes that cross-promotion start, so the checks below see only what nextPage starts.
        shadowOf(main).getNextStartedActivity();
        main.nextPage(null);
        // Nothing starts at once: the interstitial reports shown and then dismissed through a post
        // to the main looper, and the next page only follows that.
        assertNull(shadowOf(main).getNextStartedActivity());
        // peek leaves the intent in place for next() to take.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // FullScreenAd.show logs the class's simple name followed by " shown" under the tag Ads.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("InterstitialAd shown")));
        MainActivity second = next(main, MainActivity.class);
        // Index 1 is the page shown as "Page 2".
        assertEquals(1, second.getIntent().getIntExtra("num", 0));

        // The server stops after the second page has started, so that page's text and banner must
        // not need a new fetch.
        PublisherServer.stop();
        assertTrue(page(second).contains("Page 2"));
        assertEquals(View.GONE, second.findViewById(R.id.loading).getVisibility());
        waitUntil(() -> ((ViewGroup) second.findViewById(R.id.ad)).getChildCount() == 1);
        second.nextPage(null);
        // From the second page, next leads to the install screen.
        next(second, InstallActivity.class);
    }

    @Test
    public void unreadableConfigLeavesTheFirstPageUsableWithoutAds() throws Exception {
        PublisherServer.stop();
        MainActivity main = launchMain();
        assertTrue(page(main).contains("Page 1"));
        // With no config the ad container stays empty, yet next still opens another page.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad)).getChildCount());
        main.nextPage(null);
        next(main, MainActivity.class);
    }

    @Test
    public void crossPromotionShowsItsImageOpensTheStoreAndClosingEndsTheLoading() throws Exception {
        MainActivity main = launchMain();
        ActivityController<VerCrossActivity> controller =
                Robolectric.buildActivity(VerCrossActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VerCrossActivity cross = controller.get();
        ImageView image = cross.findViewById(R.id.image);
        // The image arrives after setup, loaded from the img address.
        waitUntil(() -> image.getDrawable() != null);

        image.performClick();
        Intent store = shadowOf(cross).getNextStartedActivity();
        assertEquals("market://details?id=com.taltavio.mcpe.other", store.getDataString());

        View loading = main.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        cross.close(null);
        assertTrue(cross.isFinishing());
        // Under Robolectric, finish() alone runs no lifecycle callbacks, so the controller drives
        // pause, stop and destroy. Only after that is the main screen's loading view hidden.
        controller.pause().stop().destroy();
        assertEquals(View.GONE, loading.getVisibility());
    }
}
