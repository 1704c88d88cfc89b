// Stand-in for the MoPub SDK: an ad with an AdViewController; its defaults are k0's.
package com.mopub.mobileads;

import android.graphics.Point;

public interface MoPubAd {
  AdViewController getAdViewController();

  Point resolveAdSize();

  default void setAdUnitId(String adUnitId) {
    k0.$default$setAdUnitId(this, adUnitId);
  }

  default void loadAd() {
    k0.$default$loadAd(this);
  }

  default boolean loadFailUrl(MoPubErrorCode errorCode) {
    return k0.$default$loadFailUrl(this, errorCode);
  }

  default void setAdContentView(android.view.View view) {
    k0.$default$setAdContentView(this, view);
  }
}
