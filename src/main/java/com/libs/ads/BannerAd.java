/*
 * Loads a banner from the network at the current cursor and adds it to the caller's container once
 * it loads. A failed load advances the cursor and retries with the next network, so networks are
 * tried in config order until one fills or the list runs out. AdMob banners get an adaptive
 * anchored size fitted to the screen width; MoPub banners get a fixed 50 dp height. A "startapp"
 * entry loads nothing.
 */
package com.libs.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.json.JSONObject;

class BannerAd extends AdLoader {

  BannerAd(Activity activity, JSONObject jsonObject) {
    super(activity);
    if (jsonObject != null) {
      try {
        parseNetworks(jsonObject);
      } catch (Exception e) {
        Log.e("Banner", e.toString());
      }
    }
  }

  /**
   * Converts the screen width from pixels to dp; 1080 px at density 2.75 gives 392 dp, the width
   * AdMob's adaptive size is computed from.
   */
  private AdSize buildAdSize() {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    int adWidth = (int) (widthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
  }

  protected boolean loadBanner(ViewGroup container, boolean replaceExisting) {
    if (networks.isEmpty()) {
      return false;
    }

    String network;
    String adUnitId;
    try {
      // Once every network has failed the cursor is -1, so get throws and the call returns false.
      network = networks.get(currentIndex);
      adUnitId = adUnitIds.get(currentIndex);
    } catch (IndexOutOfBoundsException e) {
      Log.e("Banner", "Index out of bounds in loadBanner");
      return false;
    }

    switch (network) {
      case "startapp":
        break;
      case "mopub":
        // Returns false without trying the next network when this SDK has not reported in.
        if (!AdManager.isNetworkInitialized(network)) {
          return false;
        }

        MoPubView moPubAdView = new MoPubView(activity);
        moPubAdView.setAdUnitId(adUnitId);
        moPubAdView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        moPubAdView.setBannerAdListener(
          new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView bannerView) {
              if (replaceExisting) {
                // Clearing happens only on load, so the old banner stays visible until the new one
                // is ready.
                container.removeAllViews();
              }
              container.addView(bannerView);
            }

            @Override
            public void onBannerFailed(MoPubView bannerView, MoPubErrorCode errorCode) {
              // The retry uses the same container and replace flag; after the last network fails,
              // no further callback is made.
              if (advanceNetwork()) {
                loadBanner(container, replaceExisting);
              }
            }

            @Override
            public void onBannerClicked(MoPubView bannerView) {}

            @Override
            public void onBannerExpanded(MoPubView bannerView) {}

            @Override
            public void onBannerCollapsed(MoPubView bannerView) {}
          });
        moPubAdView.loadAd();
        break;
      case "admob":
        if (!AdManager.isNetworkInitialized(network)) {
          return false;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(buildAdSize());
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(
          new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
              super.onAdFailedToLoad(error);
              System.out.println("banner failed to load");
              if (advanceNetwork()) {
                loadBanner(container, replaceExisting);
              }
            }

            @Override
            public void onAdClicked() {
              super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
              super.onAdLoaded();
              System.out.println("banner loaded");
              if (replaceExisting) {
                container.removeAllViews();
              }
              container.addView(adView);
            }
          });
        adView.loadAd(adRequest);
        break;
    }
    // true means a load was started or "startapp" was selected, not that a banner appeared.
    return true;
  }
}
