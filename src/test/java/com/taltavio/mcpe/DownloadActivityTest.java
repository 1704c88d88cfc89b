/*
 * Drives DownloadActivity under Robolectric through one whole download. The steps are the tap, the
 * storage grant, the request queued with the DownloadManager, a second tap while the download
 * runs, and a completion broadcast that carries a status the test chooses. Robolectric's shadow
 * DownloadManager only records requests, so the helper sets the status and sends
 * ACTION_DOWNLOAD_COMPLETE itself. The two tests then check either the success toast with the
 * rating prompt, or the failure dialog.
 */
package com.taltavio.mcpe;

import static com.taltavio.mcpe.AppRun.click;
import static com.taltavio.mcpe.AppRun.dialog;
import static com.taltavio.mcpe.AppRun.grantStorage;
import static com.taltavio.mcpe.AppRun.launchMain;
import static com.taltavio.mcpe.AppRun.message;
import static com.taltavio.mcpe.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taltavio.mcpe.babyplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private DownloadActivity screen;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        launchMain();
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The shadow keeps every enqueued request, which download() reads back by index.
        downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private String text(int id) {
        return screen.getString(id);
    }

    /** Taps download and, as the system, ends the queued download with the given status. */
    private void download(int status) throws Exception {
        screen.download(null);
        grantStorage(screen);
        // The request is queued only after the grant, so its count is awaited rather than asserted
        // at once.
        waitUntil(() -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://localhost:8180/addon.zip", shadowOf(request).getUri().toString());
        // A tap while the download is still pending must only show the already-downloading toast.
        screen.download(null);
        assertEquals(text(R.string.already_downloading), ShadowToast.getTextOfLatestToast());
        // The status is set before the broadcast because the receiver reads it back from the
        // manager when the broadcast arrives. The id 0L is the one under which getRequest(0) found
        // the request, and a receiver ignores any other id.
        shadowOf(request).setStatus(status);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
    }

    @Test
    public void downloadReportedDoneGivesTheToastAndThePrompts() throws Exception {
        assertEquals(View.GONE, screen.findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttons_centering_bottom).getVisibility());
        download(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> text(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
        // The prompt is the success text, then ". ", then the rating question.
        assertEquals(text(R.string.download_success) + ". " + text(R.string.want_rate), message(dialog()));
        AppRun.declineRatingThenOpenMoreApps(screen);
    }

    @Test
    public void downloadReportedFailedGivesTheFailureDialog() throws Exception {
        download(DownloadManager.STATUS_FAILED);
        // dialog() is null until the failure arrives, hence the null check before message().
        waitUntil(() -> dialog() != null && message(dialog()).equals(text(R.string.download_failure)));
    }
}
