// Stand-in for the MoPub SDK: an ad with an AdViewController; its defaults are in MoPubAdDefaults.
package com.mopub.mobileads;

import android.graphics.Point;

public interface MoPubAd {
  AdViewController getAdViewController();

  Point resolveAdSize();

  default void setAdUnitId(String adUnitId) {
    MoPubAdDefaults.$default$setAdUnitId(this, adUnitId);
  }

  default void loadAd() {
    MoPubAdDefaults.$default$loadAd(this);
  }

  default boolean loadFailUrl(MoPubErrorCode errorCode) {
    return MoPubAdDefaults.$default$loadFailUrl(this, errorCode);
  }

  default void setAdContentView(android.view.View view) {
    MoPubAdDefaults.$default$setAdContentView(this, view);
  }
}
