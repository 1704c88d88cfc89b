/*
 * Launches the first screen as the launcher would, prints the page data, the config, which views
 * are visible, the banner class and any activity it started, and then saves a PNG screenshot.
 */
package com.taltavio.mcpe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltavio.mcpe.babyplayer.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (run by the README's start command, not by the test run): the stand-in publisher
 * server, the host's part (the lifecycle provider, the launcher's intent), then what the first
 * screen shows once its config has arrived, and a PNG of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRun.newProcess();
        MainActivity activity = AppRun.launchMain();
        WebView page = activity.findViewById(R.id.content);
        // Prints the HTML last given to loadDataWithBaseURL, since Robolectric's WebView does not
        // render it.
        System.out.println("Page: " + shadowOf(page).getLastLoadDataWithBaseURL().data);
        System.out.println("Config: " + MainActivity.getConfigJson());
        for (int id : new int[]{R.id.content, R.id.loading, R.id.ad}) {
            View view = activity.findViewById(id);
            System.out.println("View " + activity.getResources().getResourceEntryName(id) + ": "
                    + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        ViewGroup ad = activity.findViewById(R.id.ad);
        System.out.println("Banner: " + (ad.getChildCount() > 0 ? ad.getChildAt(0).getClass().getName() : "none"));
        // Null when the screen started no activity, which is printed as "nothing".
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started: " + (started == null ? "nothing" : started.getComponent().getClassName() + " " + started.getExtras()));
        View window = activity.getWindow().getDecorView();
        // The bitmap is as large as the decor view; drawing real pixels relies on the NATIVE
        // graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }
}
