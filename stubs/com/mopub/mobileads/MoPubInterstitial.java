// Stand-in for the MoPub SDK (an ad service, not rebuilt): loads when its ad unit id is not empty;
// a show reports that the ad was shown, then dismissed, as if the user closed it at once.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MoPub;

public class MoPubInterstitial {
  public interface InterstitialAdListener {
    void onInterstitialLoaded(MoPubInterstitial interstitial);

    void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

    void onInterstitialShown(MoPubInterstitial interstitial);

    void onInterstitialClicked(MoPubInterstitial interstitial);

    void onInterstitialDismissed(MoPubInterstitial interstitial);
  }

  private final String adUnitId;
  private InterstitialAdListener listener;
  private boolean ready;

  /**
   * The activity is ignored here, while the SDK shows the ad from it.
   */
  public MoPubInterstitial(Activity activity, String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setInterstitialAdListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  public void load() {
    MoPub.post(() -> {
      ready = adUnitId != null && !adUnitId.isEmpty();
      if (ready) {
        listener.onInterstitialLoaded(this);
      } else {
        listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
      }
    });
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Returns nothing here, while the SDK's show returns whether the ad could be shown.
   */
  public void show() {
    ready = false;
    MoPub.post(() -> {
      listener.onInterstitialShown(this);
      listener.onInterstitialDismissed(this);
    });
  }
}
