/*
 * Shows an AdMob app open ad whenever the app process returns to the foreground, and keeps one
 * loaded in between. Activity callbacks track which activity to show it in, and process ON_START
 * and ON_STOP trigger a show and toggle AdManager's ads-enabled flag. A loaded ad counts as
 * available for 4 hours; after dismissal the reference is cleared and a new load starts. The ad
 * unit id and the initialized flag are static so AdManager and SplashAd can read them.
 */
package com.libs.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
  private static boolean initialized = false;
  private static String adUnitId = null;
  private static boolean adShowing = false;

  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private final Application application;
  private long loadTime = 0;
  private Activity currentActivity;

  public AppOpenManager(Application application) {
    this.application = application;
    this.application.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    // AdManager checks this flag so only one instance registers these observers.
    initialized = true;
  }

  private AdRequest buildAdRequest() { return new AdRequest.Builder().build(); }

  public static String getAdUnitId() { return adUnitId; }

  public static boolean hasAdUnitId() { return adUnitId != null && !adUnitId.isEmpty(); }

  public static boolean isInitialized() {
    return initialized;
  }

  public static void setAdUnitId(String id) {
    adUnitId = id;
  }

  /**
   * Compares the ad's age in milliseconds with the limit: 4 hours gives 4 × 3,600,000 = 14,400,000
   * ms, so an ad loaded 5 hours ago is stale.
   */
  private boolean isAdFresh(long hours) {
    long adDuration = new Date().getTime() - loadTime;
    long adExpirationTime = hours * DateUtils.HOUR_IN_MILLIS;
    return adDuration < adExpirationTime;
  }

  /**
   * A load starts only when no fresh ad is held and an ad unit id is set; a failed load is not
   * retried until the next show attempt calls this again.
   */
  public void loadAd() {
    if (isAdAvailable()) {
      return;
    }

    loadCallback =
      new AppOpenAd.AppOpenAdLoadCallback() {
        /**
         * Called when an app open ad has loaded.
         *
         * @param ad the loaded app open ad.
         */
        @Override
        public void onAdLoaded(AppOpenAd ad) {
          AppOpenManager.this.appOpenAd = ad;
          AppOpenManager.this.loadTime = (new Date()).getTime();
        }

        /**
         * Called when an app open ad has failed to load.
         *
         * @param loadAdError the error.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
      };
    AdRequest request = buildAdRequest();
    if (hasAdUnitId()) {
      AppOpenAd.load(
        this.application, AppOpenManager.getAdUnitId(), request,
        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }
  }

  public boolean isAdAvailable() {
    return appOpenAd != null && isAdFresh(4);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Any destroyed activity clears the reference, even one that is not the current activity.
    currentActivity = null;
  }

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  /**
   * ON_START comes from the process lifecycle, so it fires when the app's first activity starts,
   * including on a return from the background.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    AdManager.setAdsEnabled(true);
    showAdIfAvailable();
    Log.d("AppOpenManager", "onStart");
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop() {
    AdManager.setAdsEnabled(false);
    Log.d("AppOpenManager", "onStop");
  }

  /**
   * If no ad can be shown, a load is started so the next return to the foreground may have one
   * ready.
   */
  public void showAdIfAvailable() {
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!adShowing && isAdAvailable()) {
      Log.d("AppOpenManager", "Will show ad.");

      FullScreenContentCallback fullScreenContentCallback =
        new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // Set the reference to null so isAdAvailable() returns false.
            AppOpenManager.this.appOpenAd = null;
            adShowing = false;
            loadAd();
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {}

          @Override
          public void onAdShowedFullScreenContent() {
            // adShowing stays true until dismissal, which keeps a second start from showing
            // another ad over this one.
            adShowing = true;
          }
        };
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(currentActivity);
    } else {
      Log.d("AppOpenManager", "Can not show ad.");
      loadAd();
    }
  }
}
