/*
 * Helpers that make a Robolectric test behave like a real launch of the app. newProcess puts
 * static state back to what a fresh process has and starts the test server and the lifecycle
 * provider. waitUntil drives the main looper and real time until a condition holds. The remaining
 * helpers act as the launcher, the system and the user: they start the first screen, follow the
 * intent an activity started last, grant storage permission, and press dialog buttons.
 */
package com.taltavio.mcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.libs.ads.AdManager;
import com.taltavio.mcpe.babyplayer.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import publisher.PublisherServer;

/** Runs the app as its host would: a new process for each test, the launcher, the system's answers. */
public final class AppRun {
    /**
     * Robolectric keeps one class loader for all tests, so the static state a new process would
     * start with is set back here; then the stand-in server and the lifecycle provider start.
     */
    public static void newProcess() throws Exception {
        set(AdManager.class, null, "requiredNetworkCount", 1);
        ((List<?>) field(AdManager.class, "initializedNetworks").get(null)).clear();
        // Re-enabled because the app-open test disables ads by sending the process to the
        // background.
        AdManager.setAdsEnabled(true);
        Class<?> openManager = Class.forName("com.libs.ads.AppOpenManager");
        set(openManager, null, "initialized", false);
        set(openManager, null, "adUnitId", null);
        set(openManager, null, "adShowing", false);
        set(MainActivity.class, null, "configJson", "");
        set(MainActivity.class, null, "adsAvalaibility", new String[0]);
        // A new registry drops observers from earlier tests. Zero counters with pause and stop
        // marked as sent make the owner look as if no activity has started yet.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
        PublisherServer.start();
        // Registering the initializer attaches the owner to the application's activity callbacks,
        // as app startup would.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the reset fields are private.
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        field(type, name).set(owner, value);
    }

    /** Runs the main looper until done holds, as the app's threads and the stand-ins report. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is wall-clock time, 15 seconds from now, independent of the looper's simulated
        // clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The clock moves on too, for what a background looper has delayed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the limit passes without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Real sleeping gives background threads such as network loads time to make progress
            // between checks.
            Thread.sleep(20);
        }
    }

    /** The first page as the launcher starts it, once its config and ads are ready. */
    public static MainActivity launchMain() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The loading view is gone once the config has arrived and the page is ready.
        waitUntil(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
        return main;
    }

    /** Starts the activity that from started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user grants the storage permission that the screen asked for. */
    public static void grantStorage(Activity activity) {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Checks that the screen asked for write storage permission before the grant is simulated.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(storage[0]));
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** No on the rate prompt, then OK on the more-apps prompt, which opens the developer's page. */
    public static void declineRatingThenOpenMoreApps(Activity screen) {
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(screen.getString(R.string.check_more_apps), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The URI has the form that AppStoreHelper.showMoreApps builds from a developer id.
        assertEquals("market://search?q=pub:Taltavio", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work that the click posted, such as showing the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
