// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): initialization reports
// completion afterwards on the main looper, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    post(() -> listener.onInitializationComplete(new InitializationStatus()));
  }

  /** Runs the SDK's report later on the main looper. */
  public static void post(Runnable report) {
    new Handler(Looper.getMainLooper()).post(report);
  }

  /** A load is filled when its ad unit id is not empty and fails when it is. */
  public static void reportLoad(String adUnitId, Runnable filled, AdLoadFailure failed) {
    post(() -> {
      // A non-empty ad unit id alone fills the ad here, while the SDK requests it over the
      // network.
      if (adUnitId != null && !adUnitId.isEmpty()) {
        filled.run();
      } else {
        failed.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
      }
    });
  }

  public interface AdLoadFailure {
    void onAdFailedToLoad(LoadAdError error);
  }
}
