/*
 * Builds banner and interstitial loaders from a JSON config, starts the AdMob SDK and, when a
 * MoPub app id is given, the MoPub SDK, and holds callers back until these report ready. Readiness
 * is static state shared by all instances: each completion adds a name to initializedNetworks, and
 * allNetworksReady compares its size with requiredNetworkCount. initialize either runs the
 * caller's callback (after an optional splash ad) or parks a retry in pendingInit, which
 * onNetworkInitialized fires once the last network reports in.
 */
package com.libs.ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AdManager {
  /**
   * Number of SDK completions needed before ads load; 1 covers AdMob, and the constructor adds 1
   * when a MoPub app id is configured.
   */
  private static int requiredNetworkCount = 1;
  private static final Set<String> supportedNetworks = new HashSet<>(Arrays.asList("admob", "mopub", "startapp"));
  private static final List<String> initializedNetworks = new ArrayList<>();
  private static boolean adsEnabled = true;

  private final Activity activity;
  private final JSONObject config;
  private final boolean splashEnabled;

  private BannerAd bannerAd;
  private InterstitialAd interstitialAd;

  private InitCallback pendingInit;
  private InitCallback splashCallback;

  public AdManager(Application application, Activity mainActivity, final JSONObject config, boolean splashEnabled) {
    activity = mainActivity;
    this.splashEnabled = splashEnabled;
    this.config = config;

    JSONObject jsonObject = null;
    if (config.has("banner")) {
      try {
        jsonObject = config.getJSONObject("banner");
      } catch (Exception e) {
        Log.e("Ads", e.toString());
      }
    }
    bannerAd = new BannerAd(getActivity(), jsonObject);

    jsonObject = null;
    if (this.config.has("interstitial")) {
      try {
        jsonObject = this.config.getJSONObject("interstitial");
      } catch (Exception e) {
        Log.e("Ads", e.toString());
      }
    }
    interstitialAd = new InterstitialAd(getActivity(), jsonObject);

    // initialize networks
    if (!allNetworksReady()) {
      // Skipped when an earlier instance already reached the count; otherwise the shared list is
      // emptied so completions are counted afresh.
      initializedNetworks.clear();

      // "0" means no app open ad unit id, so the AdMob callback leaves AppOpenManager's id unset.
      String openAdId = "0";
      if (config.has("admobOpenAdId")) {
        try {
          openAdId = config.getString("admobOpenAdId");
        } catch (Exception e) {
          Log.e("Ads", e.toString());
        }
      }

      try {
        final String openAdUnitId = openAdId;
        MobileAds.initialize(
          activity,
          new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
              // AppOpenManager registers itself with the application and the process lifecycle, so
              // its static flag limits it to one instance.
              if (!AppOpenManager.isInitialized()) {
                if (!openAdUnitId.equals("0")) {
                  AppOpenManager.setAdUnitId(openAdUnitId);
                }
                new AppOpenManager(application);
              }

              onNetworkInitialized("admob");
            }
          });
      } catch (Exception e) {
        Log.e("Ads", e.toString());
        // A failed SDK start still counts, as "unknown", so the readiness count can be reached and
        // parked callbacks run; isNetworkInitialized("admob") stays false, so AdMob banners are
        // refused.
        onNetworkInitialized("unknown");
      }

      String appId = null;
      if (config.has("mopubAppId")) {
        try {
          appId = config.getString("mopubAppId");
        } catch (Exception e) {
          Log.e("Ads", e.toString());
        }
      }

      if (appId != null) {
        requiredNetworkCount++;

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appId);
        builder.withLogLevel(MoPubLog.LogLevel.INFO);
        try {
          MoPub.initializeSdk(
            activity,
            builder.build(),
            new SdkInitializationListener() {
              @Override
              public void onInitializationFinished() {
                onNetworkInitialized("mopub");
              }
            });
        } catch (Exception e) {
          onNetworkInitialized("unknown");
        }
      }
    }
  }

  /**
   * With MoPub configured, the first completion gives 1 of 2 and nothing runs; the second gives 2
   * of 2 and the parked callback re-enters initialize.
   */
  private void onNetworkInitialized(String network) {
    Log.i("Ads", network + " initialized");
    markInitialized(network);
    if (allNetworksReady()) {
      Log.i("Ads", "all ad networks initialized");

      if (pendingInit != null) {
        pendingInit.onReady();
      }
    }
  }

  private static void markInitialized(String network) {
    initializedNetworks.add(network);
  }

  private static int getInitializedCount() { return initializedNetworks.size(); }

  public static boolean isNetworkInitialized(String network) { return initializedNetworks.contains(network); }

  public static boolean allNetworksReady() {
    return getInitializedCount() >= requiredNetworkCount;
  }

  public static boolean isSupportedNetwork(String network) { return supportedNetworks.contains(network); }

  public static boolean areAdsEnabled() { return adsEnabled; }

  public static void setAdsEnabled(boolean value) { adsEnabled = value; }

  protected Activity getActivity() {
    return activity;
  }

  /**
   * When ready, with a "splash" object configured and splashEnabled true, a splash ad is loaded
   * (and shown on load) and the callback runs after it is dismissed or fails; otherwise the
   * callback runs at once. Before readiness, the request replaces any earlier parked one.
   */
  public void initialize(InitCallback callback) {
    // start loading ads
    Log.i("Ads", "initialize()");

    if (allNetworksReady()) {
      Log.i("Ads", "all networks already initialized");
      JSONObject jsonObject = null;
      if (config.has("splash")) {
        try {
          jsonObject = config.getJSONObject("splash");
        } catch (Exception e) {
          Log.e("Ads", e.toString());
        }
      }

      if (jsonObject != null && splashEnabled) {
        InterstitialAd splashAd = new SplashAd(getActivity(), jsonObject);
        splashAd.loadInterstitial(new AdListener() {
          @Override
          public void onAdLoaded() {}

          @Override
          public void onAdDismissed() {
            splashCallback = null;
            callback.onReady();
          }

          @Override
          public void onFailed() {
            splashCallback = null;
            callback.onReady();
          }
        });
      } else {
        callback.onReady();
      }
    } else {
      // wait
      Log.i("Ads", "initializing, put into delegate");
      // Calling initialize again means the ready branch, splash included, runs once the networks
      // report in.
      pendingInit = new InitCallback() {
        @Override
        public void onReady() {
          initialize(callback);
        }
      };
    }
  }

  public boolean showBanner(ViewGroup container) {
    return showBannerIn(container, true);
  }

  /**
   * With replace true the container is cleared just before the loaded banner is added; with false
   * the banner is appended.
   */
  public boolean showBannerIn(ViewGroup container, boolean replace) {
    return bannerAd.loadBanner(container, replace);
  }

  public InterstitialAd.AdState requestInterstitial(AdListener listener) {
    return interstitialAd.loadInterstitial(listener);
  }

  public void showInterstitial() {
    // adsEnabled is switched off by AppOpenManager when the app process stops and on again when it
    // starts, so interstitials are not shown from the background.
    if (AdManager.areAdsEnabled()) interstitialAd.show();
  }

  /**
   * onAdLoaded fires when an ad is ready, onFailed when every network has failed, and
   * onAdDismissed when the ad closes or nothing could be shown.
   */
  public interface AdListener {
    void onFailed();
    void onAdLoaded();
    void onAdDismissed();
  }

  public interface InitCallback {
    void onReady();
  }
}
