package com.libs.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.libs.ads.AdManager.AdListener;

import org.json.JSONObject;

/**
 * Splash variant. It prefers an app open ad using AppOpenManager's ad unit id and shows it as soon
 * as it loads while ads are enabled. Otherwise it takes the interstitial path. It never reloads
 * after a dismissal.
 */
class SplashAd extends InterstitialAd {
  private AppOpenAd splashAd;
  private AdListener splashLoadListener;

  SplashAd(Activity activity, JSONObject jsonObject) {
    super(activity, jsonObject);
    this.reloadOnDismiss = false;
    this.splashAd = null;
  }

  @Override
  protected AdState loadInterstitial(final AdListener loadListener) {
    this.loadListener = loadListener;

    String network;
    try {
      // currentIndex is not reset from -1 here, so after every network has failed this returns
      // early.
      network = networks.get(currentIndex);
    } catch (IndexOutOfBoundsException e) {
      Log.e("AdSplash", "Index out of bounds in loadInterstitial");
      return getState();
    }

    // Wraps the caller's listener so a loaded ad is shown at once, but only while areAdsEnabled()
    // reports the app in the foreground. A retry after a failed network hands the wrapper back in;
    // it is kept, not wrapped again, so the ad is shown once.
    AdListener splashLoadListener = loadListener == this.splashLoadListener ? loadListener : new AdListener() {
      @Override
      public void onAdLoaded() {
        if (AdManager.areAdsEnabled()) {
          show();
        }
        loadListener.onAdLoaded();
      }

      @Override
      public void onAdDismissed() {
        loadListener.onAdDismissed();
      }

      @Override
      public void onFailed() {
        loadListener.onFailed();
      }
    };
    this.splashLoadListener = splashLoadListener;

    if (networks.isEmpty()) {
      return getState();
    }

    // Without an initialized AppOpenManager and an ad unit id, the interstitial path is used,
    // still with automatic show.
    if (!AppOpenManager.isInitialized() || !AppOpenManager.hasAdUnitId()) {
      return super.loadInterstitial(splashLoadListener);
    }

    if (getState() == AdState.LOADING) {
      return getState();
    }

    setState(AdState.LOADING);

    switch (network) {
      case "admob":
        AdRequest request = new AdRequest.Builder().build();

        // Uses the app open ad unit id held by AppOpenManager, not the id from the splash config.
        AppOpenAd.load(
          activity,
          AppOpenManager.getAdUnitId(),
          request,
          AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
          new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
              super.onAdLoaded(ad);
              // Called when app open ad is loaded
              ad.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    setState(AdState.UNLOADED);
                    splashLoadListener.onAdDismissed();
                  }

                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // Called when fullscreen content failed to show.
                    splashLoadListener.onAdDismissed();
                  }
                });

              setState(AdState.LOADED);
              // Must be assigned before onAdLoaded() below, which calls show() and reads splashAd.
              splashAd = ad;
              splashLoadListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              super.onAdFailedToLoad(loadAdError);
              setState(AdState.UNLOADED);
              if (advanceNetwork()) {
                loadInterstitial(splashLoadListener);
              } else {
                splashLoadListener.onFailed();
              }
            }
          });
        break;
      default:
        // Reset so the parent's LOADING guard does not reject the delegated load.
        setState(AdState.UNLOADED);
        super.loadInterstitial(splashLoadListener);
        break;
    }
    return getState();
  }

  @Override
  protected void show() {
    if (networks.isEmpty()) {
      loadListener.onAdDismissed();
      return;
    }

    String network;
    try {
      network = networks.get(currentIndex);
    } catch (IndexOutOfBoundsException e) {
      Log.e("AdSplash", "Index out of bounds in loadInterstitial");
      loadListener.onAdDismissed();
      return;
    }

    // Before AppOpenManager exists, or while it has no ad unit id, no app open ad can have loaded,
    // so the interstitial show is used.
    if (!AppOpenManager.isInitialized() || !AppOpenManager.hasAdUnitId()) {
      super.show();
      return;
    }

    switch (network) {
      case "admob":
        // A missing ad or a throwing show is reported as a dismissal, so the caller's startup flow
        // continues.
        if (splashAd != null) {
          try {
            splashAd.show(activity);
            break;
          } catch (Exception e) {
            // a failed show is reported as a dismissal below
          }
        }
        loadListener.onAdDismissed();
        break;
      default:
        super.show();
        break;
    }
  }
}
