// Stand-in for the MoPub SDK: the default ad-lifecycle reports that MoPubAdDefaults hands on;
// nothing listens to them in this stand-in.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

public final class AdLifecycleDefaults {
  public static void $default$onAdComplete(MoPubAd ad, MoPubReward reward) {}

  public static void $default$onAdDismissed(MoPubAd ad) {}
}
