// Stand-in for the Google Mobile Ads SDK: a full-screen ad tells its callback that it has shown,
// then that it was dismissed, as if the user closed it at once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.util.Log;

public abstract class FullScreenAd {
  private FullScreenContentCallback callback;

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    Log.i("Ads", getClass().getSimpleName() + " shown");
    MobileAds.post(() -> {
      if (callback != null) {
        callback.onAdShowedFullScreenContent();
        // Dismissed at once here, while the SDK waits for the user to close the ad.
        callback.onAdDismissedFullScreenContent();
      }
    });
  }
}
