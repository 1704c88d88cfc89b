/*
 * Opens Play Store pages and other installed apps from an activity. Store pages try the market:
 * scheme first and fall back to the web address when no activity on the device can handle that
 * scheme.
 */
package com.taltavio.mcpe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AppStoreHelper {
    public interface LaunchCallback{
        void onNotInstalled();
    }
    /**
     * Only ActivityNotFoundException from the market intent triggers the fallback; the web intent
     * is started without its own catch.
     */
    private static void openMarket(Activity activity, String marketUri, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
    public static void openStorePage(Activity activity, String packageId) {
        openMarket(activity, "market://details?id=" + packageId, "https://play.google.com/store/apps/details?id=" + packageId);
    }
    public static void showMoreApps(Activity activity, String developerId) {
        openMarket(activity, "market://search?q=pub:" + developerId, "https://play.google.com/store/apps/developer?id=" + developerId);
    }
    public static void launchApp(Activity activity, String packageId, LaunchCallback callback) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then only the callback runs.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageId);
        if (intent == null) {
            callback.onNotInstalled();
        } else {
            activity.startActivity(intent);
        }
    }
}
