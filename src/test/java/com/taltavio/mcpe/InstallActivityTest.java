/*
 * Drives InstallActivity under Robolectric through five cases: installing the add-on, an install
 * that fails because the publisher server is stopped, a denied storage permission, an uninstall
 * after confirmation, and launching the game or sending the user to the store. Each test starts
 * from AppRun.newProcess and launchMain before it builds the screen. It waits with waitUntil
 * wherever the screen finishes its work after the call has returned. Store pages and the game
 * launch are checked through the intents the screen starts, read back from its shadow.
 */
package com.taltavio.mcpe;

import static com.taltavio.mcpe.AppRun.click;
import static com.taltavio.mcpe.AppRun.dialog;
import static com.taltavio.mcpe.AppRun.grantStorage;
import static com.taltavio.mcpe.AppRun.launchMain;
import static com.taltavio.mcpe.AppRun.message;
import static com.taltavio.mcpe.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.taltavio.mcpe.babyplayer.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {
    private InstallActivity screen;

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        launchMain();
        screen = Robolectric.buildActivity(InstallActivity.class).setup().get();
    }

    private String text(int id) {
        return screen.getString(id);
    }

    @Test
    public void installExtractsTheAddOnThenOffersRatingAndMoreApps() throws Exception {
        assertEquals(View.GONE, screen.findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttons_centering_top).getVisibility());
        // The install goes ahead only once storage is granted, and the launch button turning
        // visible is the sign that it ended.
        screen.install(null);
        grantStorage(screen);
        waitUntil(() -> screen.findViewById(R.id.button_launch).getVisibility() == View.VISIBLE);
        // MainActivity.storage is joined to this path by plain concatenation, so it must end with
        // a path separator.
        assertTrue(new File(MainActivity.storage + "games/com.mojang/behavior_packs/babyplayer/manifest.json").isFile());
        assertEquals(text(R.string.install_success), ShadowToast.getTextOfLatestToast());
        AlertDialog rate = dialog();
        assertEquals(text(R.string.install_success) + ". " + text(R.string.want_rate), message(rate));
        click(rate, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store page of this app's own package.
        assertEquals("market://details?id=com.taltavio.mcpe.babyplayer",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // There is no grant this time because it was given above. The wait needs a dialog object
        // other than rate with the same message, so each install must raise its own prompt.
        screen.install(null);
        waitUntil(() -> dialog() != rate && message(dialog()).equals(message(rate)));
        AppRun.declineRatingThenOpenMoreApps(screen);
    }

    @Test
    public void installFromAnUnreadableAddressEndsInTheFailureDialogAndASecondTapWaits() throws Exception {
        // With the server stopped, the add-on address cannot be read.
        PublisherServer.stop();
        screen.install(null);
        grantStorage(screen);
        // This is asserted without a wait, so the second tap must show its toast at once while the
        // first install is still running.
        screen.install(null);
        assertEquals(text(R.string.already_installing), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> dialog() != null && message(dialog()).equals(text(R.string.install_failure)));
        // A failed install leaves the launch button hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.button_launch).getVisibility());
    }

    @Test
    public void deniedPermissionShowsItsToast() {
        screen.install(null);
        // Request code 1 and a denial are fed straight to the callback in place of grantStorage.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallDeletesTheListedFilesAfterConfirmation() throws Exception {
        View button = screen.findViewById(R.id.button_uninstall);
        assertEquals(View.VISIBLE, button.getVisibility());
        File root = Environment.getExternalStorageDirectory();
        for (String path : MainActivity.uninstallFiles) {
            // Each listed path gets a nested folder holding a file, so the uninstall must delete
            // recursively. mkdirs returning true also proves the paths did not exist beforehand.
            assertTrue(new File(root, path + "/textures").mkdirs());
            assertTrue(new File(root, path + "/textures/a.png").createNewFile());
        }
        // The permission is granted ahead of the click, so the click leads straight to the
        // confirmation dialog.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        assertEquals(text(R.string.uninstall_instructions), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> message(dialog()).equals(text(R.string.uninstall_complete)));
        for (String path : MainActivity.uninstallFiles) {
            // The listed path itself must be gone, not only its contents.
            assertFalse(new File(root, path).exists());
        }
    }

    @Test
    public void launchStartsAnInstalledGameAndOffersTheStoreForAMissingOne() {
        View launch = screen.findViewById(R.id.button_launch);
        // No activity for the game's package is known yet, so the launch finds nothing and offers
        // the store.
        launch.performClick();
        assertEquals(text(R.string.app_not_installed), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.mojang.minecraftpe", shadowOf(screen).getNextStartedActivity().getDataString());

        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        // Registering a MAIN activity with the LAUNCHER category makes the package launchable for
        // the second click.
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        launch.performClick();
        assertEquals(game, shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
