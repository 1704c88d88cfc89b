/*
 * Loads and shows full-screen ads, trying the configured networks in order until one loads. State
 * goes from UNLOADED to LOADING to LOADED, and back to UNLOADED on failure, when the ad is shown
 * or when it is dismissed. The caller's AdListener is kept in loadListener and used by both the
 * load callbacks and show, so the listener set last receives the events. After dismissal the ad
 * reloads itself while reloadOnDismiss is true.
 */
package com.libs.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.libs.ads.AdManager.AdListener;
import com.libs.ads.AdManager.InitCallback;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import org.json.JSONObject;

public class InterstitialAd extends AdLoader {
  public enum AdState {
    UNLOADED,
    LOADING,
    LOADED
  }

  private AdState state;
  /**
   * Shared by load and show callbacks; showWithCallback swaps it out until the next dismissal.
   */
  protected AdListener loadListener;
  private com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;
  private MoPubInterstitial moPubInterstitial;
  protected boolean reloadOnDismiss = true;

  InterstitialAd(Activity activity, JSONObject jsonObject) {
    super(activity);

    setState(AdState.UNLOADED);

    adMobInterstitial = null;
    moPubInterstitial = null;

    if (jsonObject != null) {
      try {
        parseNetworks(jsonObject);
      } catch (Exception e) {
        Log.e("Interstitial", e.toString());
      }
    }
  }

  public AdState getState() {
    return state;
  }

  /**
   * Returns the state right after starting, which is LOADING for a started load; the outcome
   * arrives through the listener. An empty config leaves UNLOADED.
   */
  protected AdState loadInterstitial(AdListener listener) {
    this.loadListener = listener;

    if (networks.isEmpty()) {
      return getState();
    }

    // The listener was already replaced above, so during a load in progress the newer listener
    // gets the outcome.
    if (getState() == AdState.LOADING) {
      return getState();
    }

    // After all networks fail the cursor is -1, so the next request starts over. With two networks
    // that both fail, 0 moves to 1, then to -1 and onFailed fires; the next call begins at 0
    // again.
    if (currentIndex < 0) {
      currentIndex = 0;
    }

    String network;
    String adUnitId;
    try {
      network = networks.get(currentIndex);
      adUnitId = adUnitIds.get(currentIndex);
    } catch (IndexOutOfBoundsException e) {
      Log.e("Interstitial", "Index out of bounds in loadInterstitial");
      return getState();
    }

    setState(AdState.LOADING);

    switch (network) {
      case "startapp":
        break;
      case "mopub":
        // One MoPub object is created and reused for later loads; only its listener is replaced
        // each time.
        if (moPubInterstitial == null) {
          moPubInterstitial = new MoPubInterstitial(activity, adUnitId);
        }
        moPubInterstitial.setInterstitialAdListener(
          new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
              setState(AdState.LOADED);
              loadListener.onAdLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
              setState(AdState.UNLOADED);
              if (advanceNetwork()) {
                loadInterstitial(loadListener);
              } else {
                loadListener.onFailed();
              }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
              setState(AdState.UNLOADED);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {}

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
              setState(AdState.UNLOADED);
              // The reload starts before the listener hears of the dismissal, so the state may
              // already be LOADING when onAdDismissed runs.
              if (reloadOnDismiss) {
                loadInterstitial(loadListener);
              }
              loadListener.onAdDismissed();
            }
          });
        moPubInterstitial.load();
        break;
      case "admob":
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
          activity,
          adUnitId,
          adRequest,
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
              adMobInterstitial = interstitialAd;
              adMobInterstitial.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                  @Override
                  public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // An AdMob interstitial can be shown only once, so it is dropped as soon as it
                    // appears and the state is UNLOADED while it is still on screen.
                    adMobInterstitial = null;
                    setState(AdState.UNLOADED);
                  }

                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // Called when ad fails to show.
                    loadListener.onAdDismissed();
                  }

                  @Override
                  public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    setState(AdState.UNLOADED);
                    if (reloadOnDismiss) {
                      loadInterstitial(loadListener);
                    }
                    loadListener.onAdDismissed();
                  }
                });

              setState(AdState.LOADED);
              loadListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              adMobInterstitial = null;
              setState(AdState.UNLOADED);
              if (advanceNetwork()) {
                loadInterstitial(loadListener);
              } else {
                loadListener.onFailed();
              }
            }
          });
        break;
    }

    return getState();
  }

  protected void setState(AdState newState) {
    state = newState;
  }

  protected void show() {
    showWithCallback(null);
  }

  /**
   * Shows a loaded ad. The caller is sent onAdDismissed() immediately when nothing can be shown,
   * or after the ad closes. With a callback, that dismissal goes to callback.onReady() instead,
   * while load and failure events still reach the earlier listener, which takes the later
   * dismissals again.
   */
  protected void showWithCallback(final InitCallback callback) {
    // A no-op listener stands in when nothing has been loaded, so the dismissal calls below always
    // have a target.
    if (loadListener == null) {
      loadListener = new AdListener() {
        @Override
        public void onAdLoaded() {}

        @Override
        public void onAdDismissed() {}

        @Override
        public void onFailed() {}
      };
    }

    AdListener oldListener = loadListener;
    if (callback != null) {
      loadListener =
        new AdListener() {
          @Override
          public void onAdDismissed() {
            // The earlier listener is restored before the callback runs, so events from an
            // automatic reload go back to it.
            loadListener = oldListener;
            callback.onReady();
          }

          @Override
          public void onAdLoaded() {
            oldListener.onAdLoaded();
          }

          @Override
          public void onFailed() {
            oldListener.onFailed();
          }
        };
    }

    // With nothing loaded, the dismissal is reported at once so a caller waiting on it can
    // continue.
    if (getState() != AdState.LOADED) {
      if (loadListener != null) {
        loadListener.onAdDismissed();
      }
      return;
    }

    if (networks.isEmpty()) {
      if (loadListener != null) {
        loadListener.onAdDismissed();
      }
      return;
    }

    String network;
    try {
      // The cursor moves only on failure, so it still points at the network that loaded the ad.
      network = networks.get(currentIndex);
    } catch (IndexOutOfBoundsException e) {
      Log.e("Interstitial", "Index out of bounds in loadInterstitial");
      loadListener.onAdDismissed();
      return;
    }

    switch (network) {
      case "startapp":
        break;
      case "mopub":
        // If the ad is not ready, or show throws, control falls through to a dismissal so the
        // caller is not left waiting.
        if (moPubInterstitial.isReady()) {
          try {
            moPubInterstitial.show();
            break;
          } catch (Exception e) {
            Log.e("Interstitial", e.toString());
          }
        }
        loadListener.onAdDismissed();
        break;
      case "admob":
        if (adMobInterstitial == null) {
          loadListener.onAdDismissed();
        } else {
          try {
            adMobInterstitial.show(activity);
          } catch (Exception e) {
            Log.e("Interstitial", e.toString());
            loadListener.onAdDismissed();
          }
        }
        break;
    }
  }
}
