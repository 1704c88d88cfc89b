// Stand-in for the Google Mobile Ads SDK: a full-screen ad tells its callback that it has shown,
// then that it was dismissed, as if the user closed it at once.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
  private FullScreenContentCallback callback;

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    MobileAds.post(() -> {
      if (callback != null) {
        callback.d();
        callback.a();
      }
    });
  }
}
